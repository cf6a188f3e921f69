/*
 * Gives limited access to a caller that presents a SecurityToken instead of a normal login. The
 * constructor loads the token's patient file, the CDL authenticator for the token's division and,
 * when one matches the token's user ID, a User. The company, division, location and batch are
 * found by walking from the patient file to its batch, then to the location, the division and the
 * company, and any null link gives null. The token never grants administration, cancelling, charge
 * entry or updates. Role checks go to the User and fail when there is none.
 */
package com.valraria.scanning.app.server;

import com.valraria.corp.AbstractAuthenticator;
import com.valraria.corp.Company;
import com.valraria.corp.Division;
import com.valraria.corp.Location;
import com.valraria.corp.OrmBean;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.SecurityToken;
import com.valraria.corp.User;
import com.valraria.corp.cdl.CDLAuthenticator;
import com.valraria.corp.cdl.CDLFactory;
import com.valraria.corp.rules.UserRole;

import java.util.Collections;
import java.util.Set;

import net.java.dev.properties.container.BeanContainer;

/**
 * Limited authenticator backed by a security token.
 * 
 */
public class SecurityTokenAuthenticator extends AbstractAuthenticator {

  CDLAuthenticator _authenticator;
  SecurityToken _securityToken;
  PatientFile _patientFile;
  User     _user;

  public SecurityTokenAuthenticator(SecurityToken token) {
    BeanContainer.bind(this);
    _patientFile = PatientFile.fetchByPk(token.patientFileId.get());
    _securityToken = token;
    _authenticator = CDLFactory.get().getCDL(token.division.get());
    // This may find no user. getUserId, getUserLogin and getUserDescription then fall back to the
    // token's own user ID.
    _user = User.fetchByLoginOrId(_securityToken.getUserId());
  }

  @Override
  public User getUser() {
    return _user;
  }

  @Override
  public CDLAuthenticator getCDLAuthenticator() {
    return _authenticator;
  }

  PatientFile getPatientFile() {
    return _patientFile;
  }

  /**
   * Each call walks the chain again from the stored patient file. getCompany therefore repeats the
   * whole walk, through batch, location and division.
   */
  ScanBatch getScanBatch() {
    if (getPatientFile() != null)
      return getPatientFile().batch.get();
    else
      return null;

  }

  Company getCompany() {
    if (getDivision() != null)
      return getDivision().company.get();
    else
      return null;
  }

  Location getLocation() {
    if (getScanBatch() != null)
      return getScanBatch().location.get();
    else
      return null;
  }

  Division getDivision() {
    if (getLocation() != null)
      return getLocation().division.get();
    else
      return null;
  }

  @Override
  public String getUserId() {
    if (getUser() == null)
      return _securityToken.userId.get();
    else
      return super.getUserId();
  }

  @Override
  public String getUserLogin() {
    // For example, token user ID 42 gives "TKN:42".
    if (getUser() == null)
      return "TKN:" + _securityToken.userId.get();
    else
      return super.getUserLogin();
  }

  @Override
  public boolean isAdministrator() {
    return false;
  }

  @Override
  public boolean canAccessAllInfoEdgeUsers() {
    return _user != null && _user.canAccessAllInfoEdgeUsers();
  }

  @Override
  public Set<String> getIfsFileRoles() {
    return _user == null ? Collections.<String>emptySet() : _user.getIfsFileRoles();
  }

  @Override
  public boolean hasRole(UserRole role) {
    return _user != null && _user.hasRole(role);
  }

  @Override
  public boolean canCancelBatchesAndVisits() {
    return false;
  }

  @Override
  public boolean canEnterCharges() {
    return false;
  }

  @Override
  public String getUserDescription() {
    // Without a user, the text is the same as getUserLogin, such as "TKN:42".
    if (getUser() == null)
      return "TKN:" + _securityToken.userId.get();
    else
      return super.getUserLogin();
  }

  /**
   * True only when the token's patient file belongs to a batch equal to the one given. A null
   * batch, or a token whose patient file or batch is missing, gives false.
   */
  public boolean isAuthorized(ScanBatch batch) {
    if (getScanBatch() != null && getScanBatch().equals(batch))
      return true;

    // otherwise, no
    return false;
  }

  @Override
  public void validateForUpdate(OrmBean bean) {
    // Every update attempted through this authenticator throws, whatever bean is passed.
    throw new RuntimeException("no upating allowed with security tokens");
  }


}
