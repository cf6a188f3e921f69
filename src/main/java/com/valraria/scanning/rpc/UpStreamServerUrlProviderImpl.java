/*
 * Singleton upstream URL value; all behaviour, including the set used by
 * ProviderUpStreamUrlProviderForClient, comes from AbstractValueProviderImpl.
 */
package com.valraria.scanning.rpc;

import com.google.inject.Singleton;

import net.model3.net.UrlX;

@Singleton
public class UpStreamServerUrlProviderImpl extends AbstractValueProviderImpl<UrlX> implements UpStreamServerUrlProvider {
    private static final long serialVersionUID = 6018910529564842892L;
}
