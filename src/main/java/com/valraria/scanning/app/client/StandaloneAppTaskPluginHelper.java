/*
 * Declares the screens the standalone scanning app can open (coding, scan batch creation,
 * correspondence, scan detail and IVR pages), which StandaloneAppTaskPlugin forwards to.
 */
package com.valraria.scanning.app.client;

import com.valraria.scanning.app.client.beans.CorrespondenceScanningInfo;
import com.valraria.scanning.app.client.beans.IvrInfo;

public interface StandaloneAppTaskPluginHelper
{
	public void showCodingPage(Long studentId, Long scheduleEventId);

	public void showCreateScanBatch();

	public void showCorrespondence(CorrespondenceScanningInfo corrInfo);

	public void showScanDetailPage(long batchId, boolean fullscreen);

	public void showIvrPage(IvrInfo ivrInfo);
}
