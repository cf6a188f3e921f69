package com.valraria.scanning.dao;

import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.transaction.AhsTransactionManager;
import com.valraria.core.virtualmanager.PatientDTO;
import com.valraria.core.virtualmanager.ReferralDTO;
import com.valraria.core.virtualmanager.VirtualManagerDAO;
import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.Division;
import com.valraria.corp.Doctor;
import com.valraria.corp.Location;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.User;
import com.valraria.corp.dto.CompanyCPTCodes;
import com.valraria.corp.dto.CompanyCPTCodesDBLoader;
import com.valraria.corp.dto.ScanBatchDTO;
import com.valraria.corp.rules.Rule;
import com.valraria.corp.rules.RuleManager;
import com.valraria.corp.rules.Stage;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.sql.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import net.java.dev.properties.RProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.model3.collections.ListX;
import net.model3.collections.MapX;
import net.model3.collections.SetX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.util.DateX;

/**
 * The server's DAO: RPC actions and server code reach the database through the current ORM
 * session; client databases are reached through VirtualManagerDAO.
 */
@Singleton
public class ServerScanningDaoImpl extends AbstractScanningDao implements ServerScanningDao {
	private static final Log logger = LogHelper.getLog();

	/** Numbers reserved from ESPNUM per call to the table; ControlNumberGenerator's own default. */
	static final int CONTROL_NUMBER_BLOCK = 100;

	@Inject ServerAppConfig _config;
	/**
	 * These are obtained through providers at the point of use, not at construction.
	 */
	@Inject Provider<CryptoEngine> _cryptoEngine;
	@Inject Provider<CompanyCPTCodesDBLoader> _cptCodesLoader;
	@Inject Provider<VirtualManagerDAO> _virtualManagerDao;
	@Inject Provider<SessionConfiguration> _sessionConfiguration;
	@Inject Provider<AhsTransactionManager> _transactionManager;

	/** One generator per table, so classes stored in one table draw from one sequence. */
	final Map<String, ControlNumberGenerator> _controlNumberGenerators = MapX.create();

	@Override
	public <T> List<T> selectAll(Class<T> cls) {
		return CurrentSession.get().selectAll(cls);
	}

	@Override
	public <T> T fetch(Class<T> cls, Object... primaryKey) {
		// Callers below treat a null result as a missing row.
		return CurrentSession.get().fetchByPK(cls, primaryKey);
	}

	@Override
	public Object fetchProperty(RProperty<?> p) {
		return p.get();
	}

	@Override
	public <T> List<T> fetchBeanList(Class<T> cls, List<Object[]> keysList) {
		List<T> result = ListX.create();
		// Keys with no row are skipped, so the result can be shorter than keysList and positions
		// need not line up.
		for (Object[] keys : keysList) {
			T bean = fetch(cls, keys);
			if (bean != null) {
				result.add(bean);
			}
		}
		return result;
	}

	@Override
	public void insert(BaseBusinessBean<?> bean) {
		CurrentSession.get().insert(bean);
	}

	@Override
	public void update(BaseBusinessBean<?> bean) {
		CurrentSession.get().update(bean);
	}

	@Override
	public <T extends BaseBusinessBean<T>> void delete(Class<T> cls, Object... primaryKey) {
		// Deleting a key with no row does nothing.
		T bean = fetch(cls, primaryKey);
		if (bean != null) {
			CurrentSession.get().delete(bean);
		}
	}

	@Override
	public long nextControlNumber(Class<?> clazz) {
		// The table name comes from the ORM mapping, so the class must have a persister.
		String table = _sessionConfiguration.get().getPersister(clazz).getTableName();
		ControlNumberGenerator generator;
		// The lock covers lookup and creation, so two threads never create two generators for one
		// table. next() is called outside the lock.
		synchronized (_controlNumberGenerators) {
			generator = _controlNumberGenerators.get(table);
			if (generator == null) {
				generator = new ControlNumberGenerator(table, CONTROL_NUMBER_BLOCK);
				_controlNumberGenerators.put(table, generator);
			}
		}
		return generator.next();
	}

	/**
	 * Moves the file to the stage, if its current rule allows that stage, recording the user (or
	 * the rule manager's default user for the stage) in the stage's role; the batch takes the
	 * lowest stage of its files, which is returned.
	 */
	@Override
	public Stage updateStage(PatientFile patientFile, Stage stage, User user) {
		Rule rule = patientFile.currentRule();
		// A file with no current rule may not move to any stage.
		if (rule == null || !rule.allowedToStages.get().contains(stage)) {
			throw new IllegalStateException("patient file " + patientFile.getId() + " may not move from stage "
					+ patientFile.getStage() + " to " + stage);
		}
		RuleManager ruleManager = patientFile.getRuleManager();
		patientFile.updateStage(stage, user != null ? user : ruleManager.getDefaultUser(stage));
		update(patientFile);
		ScanBatch batch = patientFile.getBatch();
		// The batch is recomputed after the file moves. While another file sits at a lower stage,
		// the batch stays there.
		batch.stage.set(lowestStage(batch, stage));
		update(batch);
		return batch.stage.get();
	}

	/**
	 * Moves every file still in ScanningInProgress to the given stage and sets the batch to the
	 * lowest stage of its files.
	 */
	@Override
	public void finishScanning(ScanBatch batch, Stage patientFileStage, User currentUser) {
		Stage scanning = Stage.ScanningInProgress.get();
		for (PatientFile visit : batch.patientFiles) {
			// Files already past scanning keep their stage.
			if (scanning.equals(visit.getStage())) {
				User user = currentUser;
				// nobody is assigned to a cancelled file, so a cancel needs no rules
				if (user == null && !patientFileStage.equals(Stage.Canceled.get())) {
					user = batch.ruleManager.get().getDefaultUser(patientFileStage);
				}
				visit.updateStage(patientFileStage, user);
				update(visit);
			}
		}
		// A batch with no files takes patientFileStage.
		batch.stage.set(lowestStage(batch, patientFileStage));
		update(batch);
	}

	/** The lowest stage among the batch's files, or the given stage when the batch has none. */
	static Stage lowestStage(ScanBatch batch, Stage whenEmpty) {
		Stage lowest = null;
		for (PatientFile visit : batch.patientFiles) {
			Stage st = visit.getStage();
			// Files with no stage are ignored. On a tie, lessThanOrEqual keeps the later file's
			// stage.
			if (st != null && (lowest == null || st.lessThanOrEqual(lowest))) {
				lowest = st;
			}
		}
		return lowest != null ? lowest : whenEmpty;
	}

	/**
	 * Ends a scanning session on a batch: files left empty in ScanningInProgress are deleted; a
	 * finished batch takes the date and counts and its scanning files move to the next required
	 * stage; a cancelled, newly created batch is moved to Canceled.
	 */
	@Override
	public void finishScanBatch(long batchId, boolean cancellation, boolean newlyCreatedBatch, Date dateOfService,
			int numberOfPages, int numberOfPatientFiles, User user) {
		ScanBatch scanBatch = fetch(ScanBatch.class, batchId);
		Stage scanning = Stage.ScanningInProgress.get();
		// Collected first, so patientFiles is not changed while it is being iterated.
		Set<PatientFile> pruneable = SetX.create();
		for (PatientFile visit : scanBatch.patientFiles) {
			// Only empty files still in scanning are pruned; an empty file that already moved on
			// is kept.
			if (visit.getAllImages().isEmpty() && scanning.equals(visit.getStage())) {
				pruneable.add(visit);
			}
		}
		for (PatientFile visit : pruneable) {
			scanBatch.patientFiles.remove(visit);
			// The link is cleared on both sides before the row is deleted.
			visit.batch.set(null);
			logger.debug("deleting empty patient file {}", visit);
			delete(visit);
		}
		// A cancelled batch keeps its previous date of service and counts.
		if (!cancellation) {
			scanBatch.dateOfService.set(dateOfService);
			scanBatch.expectedImageCount.set(numberOfPages);
			scanBatch.expectedVisitCount.set(numberOfPatientFiles);
			update(scanBatch);
			boolean anyStillScanning = false;
			for (PatientFile visit : scanBatch.patientFiles) {
				if (scanning.equals(visit.getStage())) {
					anyStillScanning = true;
					break;
				}
			}
			if (anyStillScanning) {
				// The next required rule after scanning picks one target stage for all the
				// remaining scanning files.
				Stage next = scanBatch.ruleManager.get().getNextRequiredRule(scanning).stage.get();
				logger.debug("moving batch {} to stage {}", scanBatch.getId(), next.getVisualId());
				finishScanning(scanBatch, next, user);
			}
		} else if (newlyCreatedBatch) {
			// A cancelled batch that existed before this session is left alone, apart from the
			// pruning above.
			logger.debug("cancelling newly created batch {}", scanBatch);
			// Null user: finishScanning assigns nobody when the target stage is Canceled.
			finishScanning(scanBatch, Stage.Canceled.get(), null);
		}
	}

	/**
	 * Null when the company's codes have not changed since lastUpdate; otherwise every code of the
	 * company, stamped with the time of its latest change.
	 */
	@Override
	public CompanyCPTCodes getCPTCodesForCompany(String companyNumber, DateX lastUpdate) {
		CompanyCPTCodesDBLoader loader = _cptCodesLoader.get();
		DateX dbLastUpdate = loader.getLastUpdate(companyNumber);
		// Returns null when the caller's copy is at or after the latest change. For example, with
		// lastUpdate 10:00, a database time of 09:30 gives null and 10:15 reloads. A null on
		// either side always reloads.
		if (lastUpdate != null && dbLastUpdate != null && !lastUpdate.before(dbLastUpdate)) {
			return null;
		}
		CompanyCPTCodes codes = loader.loadCompanyCPTCodesFromDB(companyNumber);
		// Stamped with the database's change time, not the current time, so the caller's next
		// lastUpdate compares against that same value.
		codes.setLastUpdate(dbLastUpdate);
		return codes;
	}

	@Override
	public ScanBatchDTO getScanBatchDTO(long batchid) {
		ScanBatch batch = fetch(ScanBatch.class, batchid);
		ScanBatchDTO dto = new ScanBatchDTO();
		dto.company = batch.location.get().division.get().company.get().id.get();
		dto.division = batch.location.get().division.get().id.get();
		dto.batchType = batch.batchType.get().id.get();
		return dto;
	}

	@Override
	public Boolean useImageEncryption() {
		return _config.getUseImageEncryption();
	}

	@Override
	public CryptoEngine getCryptoEngine() {
		return _cryptoEngine.get();
	}

	/**
	 * Patients of the division's database, read from its patient files (ESPSCNPH, which the service
	 * bus copies to the client databases): patient number equal to the text, or last name starting
	 * with it; one entry per patient number.
	 */
	@Override
	public List<PatientDTO> patientLookup(final Division division, final String text) {
		// The client-database reads run inside one transaction from the transaction manager.
		return _transactionManager.get().run(new Callable<List<PatientDTO>>() {
			@Override
			public List<PatientDTO> call() {
				// LinkedHashMap keeps the query's order and the first file seen for each patient
				// number.
				Map<String, PatientDTO> patients = new LinkedHashMap<String, PatientDTO>();
				// The text becomes a LIKE prefix, so "SMI" matches "SMITH". A % or _ in the text
				// still acts as a wildcard.
				for (PatientFile file : _virtualManagerDao.get().select(division.getCDLEntity(), PatientFile.class,
						"EVPAT = ? or EVLNM like ?", text, text + "%").getResults()) {
					// Later files of the same patient are skipped, even if the names on them
					// differ.
					if (!patients.containsKey(file.getPatientNumber())) {
						PatientDTO patient = new PatientDTO();
						patient.setPatientNumber(file.getPatientNumber());
						patient.setLastName(file.getPatientLastName());
						patient.setFirstName(file.getPatientFirstName());
						patient.setMiddleName(file.getPatientMiddleName());
						patients.put(file.getPatientNumber(), patient);
					}
				}
				return ListX.create(patients.values());
			}
		});
	}

	/**
	 * Referring doctors (BLPDRR) of the division's database: id equal to the text, or name
	 * starting with it.
	 */
	@Override
	public List<ReferralDTO> referralLookup(final Division division, final String text) {
		return _transactionManager.get().run(new Callable<List<ReferralDTO>>() {
			@Override
			public List<ReferralDTO> call() {
				return _virtualManagerDao.get().select(division.getCDLEntity(), ReferralDTO.class,
						"BLDR = ? or BLN30 like ?", text, text + "%").getResults();
			}
		});
	}

	/**
	 * True when both the doctor (ESPDR) and the location (ESPLOC) exist in the scan batch's company
	 * and division (the division of the batch's location).
	 */
	@Override
	public boolean practiceGroupExists(long scanBatchId, String doctor, String location) {
		// Company and division both come from the batch's location, not from the caller.
		Division division = fetch(ScanBatch.class, scanBatchId).getLocation().getDivision();
		String company = division.getCompany().getId();
		return Doctor.fetchByPk(company, division.getId(), doctor) != null
				&& Location.fetchByPk(company, division.getId(), location) != null;
	}

	@Override
	public ScanningDao getWrappedDao() {
		// Nothing is wrapped here, so the DAO returns itself.
		return this;
	}
}
