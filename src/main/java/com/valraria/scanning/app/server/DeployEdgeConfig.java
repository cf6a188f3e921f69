/*
 * Holds two deployment settings with setters: a heartbeat threshold that defaults to 90 seconds,
 * and the root URL used for JSP pages.
 */
package com.valraria.scanning.app.server;

import net.model3.lang.TimeDuration;

public class DeployEdgeConfig {
  TimeDuration _heartbeatThreshold = TimeDuration.fromSeconds(90.0);
  String _jspUrlRoot="https://scanning-portal.example";

  public DeployEdgeConfig() {}

  public TimeDuration getHeartbeatThreshold() {
    return _heartbeatThreshold;
  }

  public void setHeartbeatThreshold(TimeDuration heartbeatThreshold) {
    _heartbeatThreshold = heartbeatThreshold;
  }

  public String getJspUrlRoot() {
    return _jspUrlRoot;
  }

  public void setJspUrlRoot(String jspUrlRoot) {
    this._jspUrlRoot = jspUrlRoot;
  }




}
