/*
 * Guice singleton user context that holds one Authenticator for all threads, so setAuthenticator
 * replaces it for every caller.
 */
package com.valraria.util;

import com.valraria.corp.Authenticator;
import com.google.inject.Singleton;

@Singleton
public class SingleUserContext extends AbstractUserContext
{
	private Authenticator _authenticator;

	@Override
	public Authenticator getAuthenticator()
	{
		return _authenticator;
	}

	@Override
	public void setAuthenticator(Authenticator authenticator)
	{
		this._authenticator = authenticator;
	}

}
