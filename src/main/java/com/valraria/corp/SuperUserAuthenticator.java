/*
 * Authenticator that grants every check it defines: each permission method returns true,
 * record-level filtering matches any entity, and no update is rejected. It has no backing user, so
 * getUser returns null while the login reads as superuser.
 */
package com.valraria.corp;

import com.valraria.corp.cdl.CDLAuthenticator;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.rules.UserRole;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Set;

import net.model3.collections.ListX;
import net.model3.collections.SetX;

/**
 * Guice hands out one shared instance per injector.
 */
@Singleton
public class SuperUserAuthenticator extends AbstractAuthenticator
{
	public boolean isAdministrator()
	{
		return true;
	}

	/**
	 * Matches every entity, whatever the active-only flag says.
	 */
	CDLAuthenticator _cdlAuthenticator = new CDLAuthenticator() {
		public boolean isAuthorizationMatch(CDLEntity entity, boolean idx_active_only)
		{
			return true;
		}

		public String getWhereClause(String fileName, String recordName, String tablePrefix, boolean idx_active_only)
		{
			// The condition is always true, so any query built with it is not narrowed.
			return "1 = 1";
		}
	};

	public CDLAuthenticator getCDLAuthenticator()
	{
		return _cdlAuthenticator;
	}

	public String getUserLogin()
	{
		return "superuser";
	}

	public User getUser()
	{
		// No user record backs this authenticator, so callers receive null here.
		return null;
	}

	public boolean canAccessAllInfoEdgeUsers()
	{
		return true;
	}

	/**
	 * @see com.valraria.corp.Authenticator#hasRole(com.valraria.corp.rules.UserRole)
	 */
	public boolean hasRole(UserRole adminRole)
	{
		return true;
	}

	/**
	 * @see com.valraria.corp.AbstractAuthenticator#validateForUpdate(com.valraria.corp.OrmBean)
	 */
	public void validateForUpdate(OrmBean bean)
	{
		// the super user is not restricted from any update
	}

	/**
	 * @see com.valraria.corp.Authenticator#getUserDescription()
	 */
	public String getUserDescription()
	{
		return "Super User";
	}

	/**
	 * @see com.valraria.corp.Authenticator#canEnterCharges()
	 */
	public boolean canEnterCharges()
	{
		return true;
	}

	/**
	 * @see com.valraria.corp.Authenticator#canCancelBatchesAndVisits()
	 */
	public boolean canCancelBatchesAndVisits()
	{
		return true;
	}

	/**
	 * @see com.valraria.corp.Authenticator#getIfsFileRoles()
	 */
	public Set<String> getIfsFileRoles()
	{
		// Collects the id of every UserRole row; the set drops any repeated id.
		List<String> ids = ListX.create();
		for (UserRole role : UserRole.selectAll())
			ids.add(role.getId());
		return SetX.create(ids);
	}
}
