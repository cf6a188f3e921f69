package com.valraria.corp.cdl;

/**
 * This generic authenticator determines whether or not a CDLEntity is
 * authorized, and builds the matching SQL criteria for the authorized
 * company/division/location entities.
 */
public interface CDLAuthenticator
{
	/**
	 * This entity tests to see if the given CDLEntity is within the rights of
	 * this entity. If you pass descendentsOnly = true, then ancestors of the
	 * entity will be judged as NOT matching your authorized entity. None of
	 * this is related to permit or deny but merely whether the two entities
	 * have a common thread.
	 */
	boolean isAuthorizationMatch(CDLEntity entity, boolean descendentsOnly);


	/**
	 * Builds a SQL condition restricting the three given columns to the authorized entities. When
	 * determineBlankAsNo is true, a blank column needed for a deeper level yields a condition
	 * matching nothing.
	 */
	String getWhereClause(String companyIdColumn, String divisionIdColumn,
			String locationIdColumn, boolean determineBlankAsNo);
}
