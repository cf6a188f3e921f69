/*
 * Runs a Callable through the inherited TransactionManager.run, and can swap the authenticator
 * held in the shared UserContext for the length of that call. runWithSuperUser and runWith(User)
 * both pass through to runWith(Authenticator). That method's Transaction.Adapter installs the
 * authenticator on start. On commit and in finally_ it commits and then closes the CurrentSession,
 * but only when CurrentSession.get(false) returns one. The outer finally then puts back the
 * authenticator that was there before.
 */
package com.valraria.core.transaction;

import com.valraria.corp.Authenticator;
import com.valraria.corp.SuperUserAuthenticator;
import com.valraria.corp.User;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.Callable;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.transaction.Transaction;
import net.model3.transaction.TransactionManager;

@Singleton
public class AhsTransactionManager extends TransactionManager
{
	Logger logger = LoggerHelper.getLogger();

	@Inject UserContext _userContext;
	@Inject SuperUserAuthenticator _superUserAuthenticator;

	@Inject
	private AhsTransactionManager()
	{
	}

	public <T> T runWithSuperUser(Callable<T> callable)
	{
		return runWith(_superUserAuthenticator, callable);
	}

	public <T> T runWith(User user, Callable<T> callable)
	{
		return runWith(user.getAuthenticator(), callable);
	}

	public <T> T runWith(Authenticator authenticator, Callable<T> callable)
	{
		// The previous authenticator is captured only when a new one will be installed; with a
		// null argument the context is never touched and the callable runs under whatever
		// authenticator is already set.
		Authenticator previousAuthenticator = null;
		if (authenticator != null)
		{
			previousAuthenticator = _userContext.getAuthenticator();
		}

		try
		{
			return run(callable, new Transaction.Adapter()
			{
				@Override
				public void start(Transaction transaction)
				{
					if (authenticator != null)
					{
						_userContext.setAuthenticator(authenticator);
					}
				}

				@Override
				public void commit(Transaction transaction)
				{
					if (CurrentSession.get(false) != null)
					{
						CurrentSession.get().commit();
					}
				}

				@Override
				public void finally_(Transaction transaction)
				{
					if (CurrentSession.get(false) != null)
					{
						CurrentSession.get().close();
					}
				}
			});
		}
		finally
		{
			// This sits outside run, so the earlier authenticator is restored even when the
			// callable or the commit throws.
			if (authenticator != null)
			{
				_userContext.setAuthenticator(previousAuthenticator);
			}
		}
	}

}
