package com.valraria.corp.cdl;

/**
 * A "true" root authenticator: it authorizes every entity regardless of
 * credentials.
 */
public class SuperUserCDLAuthenticator implements CDLAuthenticator
{

	public boolean isAuthorizationMatch(CDLEntity entity, boolean descendentsOnly)
	{
		// Matches every entity, ancestors and descendents alike.
		return true;
	}

	
	public String getWhereClause(String companyIdColumn, String divisionIdColumn, String locationIdColumn, boolean determineBlankAsNo)
	{
		// Always-true condition, so no rows are filtered.
		return "1 = 1";
	}
	
	

}
