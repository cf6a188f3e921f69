/*
 * Holds the DeployEdge Direct data queue's name, which defaults to ESBDIRECT, and how long one
 * read from that queue may wait, which defaults to 10 seconds. Both can be replaced through
 * setters.
 */
package com.valraria.scanning.app.server;

import net.model3.lang.TimeDuration;

/**
 * Config for the DeployEdge Direct data queue.
 * 
 */
public class DeployEdgeDirectConfig {

  private TimeDuration _dataQueueReadTimeout = new TimeDuration("10 seconds");
  private String _dataQueueName = "ESBDIRECT";

  public TimeDuration getDataQueueReadTimeout() {
    return _dataQueueReadTimeout;
  }

  public void setDataQueueReadTimeout(TimeDuration dataQueueReadTimeout) {
    _dataQueueReadTimeout = dataQueueReadTimeout;
  }

  public String getDataQueueName() {
    return _dataQueueName;
  }

  public void setDataQueueName(String dataQueueName) {
    _dataQueueName = dataQueueName;
  }
}
