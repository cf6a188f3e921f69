/*
 * Holds SMTP settings with defaults and converts them into the library's SmtpConfig. By default
 * the server uses port 25 with no user or password and with SMTPS, TLS and debugging all off.
 */
package com.valraria.scanning.app.server;

import net.model3.net.SmtpConfig;

public class EmailConfig {

  private String _server = "172.28.26.109";
  private int _port = 25;
  /**
   * User and password are null unless set, and are passed into SmtpConfig as they are.
   */
  private String _user;
  private String _password;
  private boolean _useSmtps = false;
  private boolean _useTls = false;
  private boolean _debug = false;
  private boolean _fromMustBeUser = false;
  private String _fromEmailAddress = "no-reply@mail.example";

  /**
   * Builds a new SmtpConfig on each call, so changing these fields later does not change one
   * already built. The useTls flag is passed as the STARTTLS switch. The from address is copied
   * even when fromMustBeUser is on.
   */
  public SmtpConfig asSmtpConfig() {
    SmtpConfig smtpConfig = new SmtpConfig();
    smtpConfig.setServer(this.getServer());
    smtpConfig.setPort(this.getPort());
    smtpConfig.setUser(this.getUser());
    smtpConfig.setFrom(_fromEmailAddress);
    smtpConfig.setPassword(this.getPassword());
    smtpConfig.setUseSmtps(this.isUseSmtps());
    smtpConfig.setStartTls(_useTls);
    smtpConfig.setDebug(this.isDebug());
    smtpConfig.setFromMustBeUser(this.isFromMustBeUser());
    return smtpConfig;

  }

  public String getServer() {
    return _server;
  }

  public void setServer(String _server) {
    this._server = _server;
  }

  public int getPort() {
    return _port;
  }

  public void setPort(int _port) {
    this._port = _port;
  }

  public String getUser() {
    return _user;
  }

  /**
   * This is the only way to change the user after construction. Note that the method is named
   * set_user rather than setUser.
   */
  public void set_user(String _user) {
    this._user = _user;
  }

  public String getPassword() {
    return _password;
  }

  public void setPassword(String _password) {
    this._password = _password;
  }

  public boolean isUseSmtps() {
    return _useSmtps;
  }

  public void setUseSmtps(boolean _useSmtps) {
    this._useSmtps = _useSmtps;
  }

  public boolean isUseTls() {
    return _useTls;
  }

  public void setUseTls(boolean _useTls) {
    this._useTls = _useTls;
  }

  public boolean isDebug() {
    return _debug;
  }

  public void setDebug(boolean _debug) {
    this._debug = _debug;
  }

  public boolean isFromMustBeUser() {
    return _fromMustBeUser;
  }

  public void setFromMustBeUser(boolean _fromMustBeUser) {
    this._fromMustBeUser = _fromMustBeUser;
  }

  public String getFromEmailAddress() {
    return _fromEmailAddress;
  }

  public void setFromEmailAddress(String fromEmailAddress) {
    _fromEmailAddress = fromEmailAddress;
  }

}
