/*
 * Authenticator for an empty authorization list: it matches no entity, and its SQL clause is never
 * true.
 */
package com.valraria.corp.cdl;

public class NullCDLAuthenticator implements CDLAuthenticator
{

	public boolean isAuthorizationMatch(CDLEntity entity,
			boolean descendentsOnly)
	{
		return false;
	}

	
	public String getWhereClause(String companyIdColumn, String divisionIdColumn, String locationIdColumn, boolean determineBlankAsNo)
	{
		return "1 <> 1";
	}

}
