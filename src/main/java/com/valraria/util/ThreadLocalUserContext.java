/*
 * User context that keeps a separate Authenticator for each thread, although the object itself is
 * a Guice singleton. A thread that never called setAuthenticator gets null.
 */
package com.valraria.util;

import com.valraria.corp.Authenticator;
import com.google.inject.Singleton;

import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

@Singleton
public class ThreadLocalUserContext extends AbstractUserContext
{
	static Logger logger = LoggerHelper.getLogger();

	private ThreadLocal<Authenticator> _authenticatorThreadLocal = new ThreadLocal<Authenticator>();

	@Override
	public Authenticator getAuthenticator()
	{
		return _authenticatorThreadLocal.get();
	}

	@Override
	public void setAuthenticator(Authenticator authenticator)
	{
		// Logs at trace level which user is being set, or "null" when the authenticator is
		// cleared.
		logger.trace("setting authenticator = "
				+ (authenticator != null ? authenticator.getUserDescription()
						: "null"));
		_authenticatorThreadLocal.set(authenticator);
	}

}
