/*
 * Declares the data access operations: crypto and encryption settings, batch DTOs, CPT codes,
 * control numbers, stage updates, generic CRUD by class and primary key, and patient and referral
 * lookups. Code reaches the bound implementation through Impl, as in
 * ScanningDao.Impl.get().fetch(cls, key).
 */
package com.valraria.scanning.dao;

import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.virtualmanager.PatientDTO;
import com.valraria.core.virtualmanager.ReferralDTO;
import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.Division;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.User;
import com.valraria.corp.dto.CompanyCPTCodes;
import com.valraria.corp.dto.ScanBatchDTO;
import com.valraria.corp.rules.Stage;

import java.sql.Date;
import java.util.List;

import net.java.dev.properties.RProperty;
import net.model3.guice.DependencyInjector;
import net.model3.guice.ReadableValue;
import net.model3.util.DateX;

/**
 * I use the accessor pattern for Daos, since it makes the code more concise.
 * However, Daos are considerably more feature-rich than the ordinary accessor
 * since, in addition to retrieving data, you can update or modify it too.
 *
 */
public interface ScanningDao {

	/**
	 * Interface fields are static and final. Each get call asks DependencyInjector for the bound
	 * ScanningDao, so whatever the injector binds decides which implementation callers reach.
	 */
	ReadableValue<ScanningDao> Impl = new ReadableValue<ScanningDao>() {
		private static final long serialVersionUID = -7400181620845626451L;

		@Override
		public ScanningDao get() {
			return DependencyInjector.getInstance(ScanningDao.class);
		}
	};

	Boolean useImageEncryption();

	CryptoEngine getCryptoEngine();

	ScanBatchDTO getScanBatchDTO(long batchid);

	CompanyCPTCodes getCPTCodesForCompany(String companyNumber, DateX date);

	/**
	 * Takes a class rather than a type string; how the class maps to a number sequence is left to
	 * the implementation.
	 */
	long nextControlNumber(Class<?> clazz);

	Stage updateStage(PatientFile patientFile, Stage stage, User user);

	void finishScanning(ScanBatch batch, Stage patientFileStage, User currentUser);

	<T> List<T> selectAll(Class<T> cls);

	<T> T fetch(Class<T> cls, Object... primaryKey);

	Object fetchProperty(RProperty<?> p);

	<T> List<T> fetchBeanList(Class<T> cls, List<Object[]> data);

	void update(BaseBusinessBean<?> bean);

	void insert(BaseBusinessBean<?> bean);

	<T extends BaseBusinessBean<T>> void delete(BaseBusinessBean<T> bean);

	<T extends BaseBusinessBean<T>> void delete(Class<T> cls, Object... primaryKey);

	ScanningDao getWrappedDao();

	List<PatientDTO> patientLookup(Division activeDivision, String text);

	List<ReferralDTO> referralLookup(Division activeDivision, String text);

	/**
	 * Takes java.sql.Date rather than java.util.Date for the scan end date.
	 */
	void finishScanBatch(long batchId, boolean batchIsComplete, boolean batchHasBeenReviewed, Date scanEndDate,
			int numberOfScannedPages, int numberOfScannedFiles, User currentUser);

	boolean practiceGroupExists(long ncqaId, String platId, String _companyId);
}
