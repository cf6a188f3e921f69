/*
 * Guice binding for TaskPlugin that logs each call at debug level and then passes it unchanged to
 * an injected StandaloneAppTaskPluginHelper. It also implements the helper interface itself, which
 * adds showIvrPage; that method forwards without logging.
 */
package com.valraria.scanning.app.client;

import com.valraria.scanning.app.client.beans.CorrespondenceScanningInfo;
import com.valraria.scanning.app.client.beans.IvrInfo;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.logging.Log;
import net.model3.logging.LogHelper;

@Singleton
public class StandaloneAppTaskPlugin implements TaskPlugin, StandaloneAppTaskPluginHelper
{
	private final Log logger = LogHelper.getLog();

	/**
	 * The injected helper's implementation does the actual work; this class only adds logging
	 * around it.
	 */
	@Inject
	StandaloneAppTaskPluginHelper _helper;

	public void showCodingPage(Long studentId, Long scheduleEventId)
	{
		logger.debug("showCodingPage( " + studentId + ", " + scheduleEventId + " )");

		_helper.showCodingPage(studentId, scheduleEventId);
	}

	public void showCreateScanBatch()
	{
		logger.debug("showCreateScanBatch()");

		_helper.showCreateScanBatch();
	}

	public void showCorrespondence(CorrespondenceScanningInfo corrInfo)
	{
		logger.debug("showCorrespondence()");

		_helper.showCorrespondence(corrInfo);
	}

	public void showScanDetailPage(long scannedBatchId, boolean fullscreen)
	{
		logger.debug("showScanDetailPage( " + scannedBatchId + ", " + fullscreen + " )");

		_helper.showScanDetailPage(scannedBatchId, fullscreen);
	}

	public void showIvrPage(IvrInfo ivrInfo)
	{
		_helper.showIvrPage(ivrInfo);
	}
}
