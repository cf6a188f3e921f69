/*
 * Extends ScanningDao with the calls a client side needs: heartbeat, initial data load, image
 * fetching, batch loading, token resolution, user-to-object validation, session reset, patient
 * file splitting and batch cancellation.
 */
package com.valraria.scanning.dao;

import ca.odell.glazedlists.EventList;

import com.valraria.corp.HasCDLEntity;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.ScannedImage;
import com.valraria.corp.SecurityToken;
import com.valraria.corp.rules.Stage;
import com.valraria.scanning.app.client.GetImageResult;

public interface ClientScanningDao extends ScanningDao {
	void doHeartbeat();
	void initialDataLoad();
	GetImageResult getImageData(ScannedImage scannedImage);
	ScanBatch loadScanBatch(long scanBatchId, long userId);
	SecurityToken resolveSecurityToken(String tok);
	/**
	 * Narrows selectAll's return type to a glazedlists EventList, which is a List. Callers typed
	 * against this interface can therefore observe changes to the returned list.
	 */
	@Override
	<T> EventList<T> selectAll(Class<T> cls);
	Boolean validateUserToObject(Class<? extends HasCDLEntity> targetClass, Long targetId);
	void resetSession();
	void splitPatientFile(PatientFile patientFile, int numberOfSplits, Stage stage);
	void cancelScanBatch(ScanBatch scanBatch);
}
