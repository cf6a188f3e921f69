/*
 * Remote ImageProvider type; Guice binds it to HttpImageProvider by default.
 */
package com.valraria.core.localcacheclient;

import com.google.inject.ImplementedBy;

@ImplementedBy(HttpImageProvider.class)
public interface RemoteImageProvider extends ImageProvider
{

}
