/*
 * Entry points for opening scanning screens; Guice binds it to StandaloneAppTaskPlugin by default,
 * and unlike the helper interface it has no IVR page method.
 */
package com.valraria.scanning.app.client;

import com.valraria.scanning.app.client.beans.CorrespondenceScanningInfo;
import com.google.inject.ImplementedBy;

@ImplementedBy(StandaloneAppTaskPlugin.class)
public interface TaskPlugin
{
	public void showCreateScanBatch();

	public void showCorrespondence(CorrespondenceScanningInfo corrInfo);

	public void showScanDetailPage(long batchId, boolean fullscreen);

	public void showCodingPage(Long studentId, Long scheduleEventId);
}
