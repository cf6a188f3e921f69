/*
 * Declares what the rest of the code asks of the signed-in user: identity and login,
 * company/division/location access checks (implicit or explicit, on CDL entities or on beans
 * holding one), read and update validation of OrmBeans, capability flags, file roles and role
 * membership.
 */
package com.valraria.corp;

import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.rules.UserRole;

import java.util.Set;

public interface Authenticator {

	public User getUser();

	public String getUserLogin();

	public String getUserId();

	public String getUserDescription();

	public boolean isAuthorizedTo(CDLEntity entity);

	public boolean isAuthorizedTo(HasCDLEntity entity);

	public boolean isExplicitlyAuthorizedTo(CDLEntity entity);

	public boolean isExplicitlyAuthorizedTo(HasCDLEntity entity);

	public void validateForUpdate(OrmBean bean);

	public void validateForReading(OrmBean bean);

	public boolean canEnterCharges();

	public boolean canCancelBatchesAndVisits();

	public boolean isAdministrator();

	public boolean canAccessAllInfoEdgeUsers();

	public Set<String> getIfsFileRoles();

	public boolean hasRole(UserRole userRole);

}
