/*
 * Exercises the server-side ScanningDao against a fresh test database for each test. seed inserts
 * and commits a user, a database, company, division and location, a batch type, and a rule set
 * with stages and transitions. It then closes the session, so each test starts from committed
 * rows. The tests cover control number allocation, stage changes driven by rules and overrides,
 * finishing and cancelling batches, incremental CPT code downloads, practice group checks and
 * patient lookup. commit both commits and closes the session, so later fetches go through a new
 * session.
 */
package com.valraria.scanning.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valraria.corp.BatchType;
import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.Doctor;
import com.valraria.corp.Location;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.User;
import com.valraria.corp.dto.CompanyCPTCodes;
import com.valraria.corp.rules.RuleOverride;
import com.valraria.corp.rules.RuleSet;
import com.valraria.corp.rules.Stage;
import com.valraria.corp.rules.StageTransition;
import com.valraria.testsupport.TestDatabase;
import com.valraria.util.UserContext;

import java.sql.Date;
import java.time.LocalDate;

import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Session;
import net.model3.chrono.DateOnly;
import net.model3.util.DateX;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ServerScanningDaoImplTest {
	@Rule public TestDatabase db = new TestDatabase();

	ScanningDao dao;
	User user;
	Location location;
	BatchType batchType;

	@Before
	public void seed() throws Exception {
		// Setting the user's authenticator in UserContext makes the DAO calls below run as TESTER.
		dao = ScanningDao.Impl.get();
		Session s = CurrentSession.get();
		user = new User();
		user.id.set("TESTER");
		s.insert(user);
		UserContext.Impl.get().setAuthenticator(user.getAuthenticator());

		// The hierarchy is database 0001, company AC, division D1, location L1. Batches created
		// below use this location and batch type X.
		Database database = new Database();
		database.id.set("0001");
		s.insert(database);
		Company company = new Company();
		company.id.set("AC");
		company.name.set("Acme");
		company.database.set(database);
		s.insert(company);
		Division division = new Division();
		division.company.set(company);
		division.id.set("D1");
		division.name.set("North");
		s.insert(division);
		location = new Location();
		location.division.set(division);
		location.id.set("L1");
		location.name.set("Main");
		s.insert(location);
		batchType = new BatchType();
		batchType.id.set("X");
		batchType.description.set("test");
		s.insert(batchType);

		// 10 scanning -> 20 indexing (not required) -> 30 coding
		RuleSet ruleSet = new RuleSet();
		ruleSet.companyId.set("AC");
		ruleSet.divisionId.set("D1");
		ruleSet.locationId.set("L1");
		ruleSet.batchType.set(batchType);
		ruleSet.description.set("rules");
		s.insert(ruleSet);
		// Each pair is a stage id and its required flag. Rule sequence reuses the stage id as a
		// short. Stage 99 gets no rule and no transition, and the finish test later expects it as
		// the Canceled stage.
		for (String[] st : new String[][] { { "10", "Y" }, { "20", "N" }, { "30", "Y" }, { "99", null } }) {
			Stage stage = new Stage();
			stage.id.set(st[0]);
			stage.description.set("stage " + st[0]);
			stage.briefDescription.set(st[0]);
			s.insert(stage);
			if (st[1] != null) {
				com.valraria.corp.rules.Rule rule = new com.valraria.corp.rules.Rule();
				rule.ruleSet.set(ruleSet);
				rule.stage.set(stage);
				rule.sequence.set(Short.valueOf(st[0]));
				rule.required.set(st[1].equals("Y"));
				rule.description.set("rule " + st[0]);
				s.insert(rule);
			}
		}
		// Only two transitions exist, 10 to 20 and 20 to 30.
		for (String[] tr : new String[][] { { "10", "20" }, { "20", "30" } }) {
			StageTransition t = new StageTransition();
			t.from.set(Stage.fetchByPk(tr[0]));
			t.to.set(Stage.fetchByPk(tr[1]));
			s.insert(t);
		}
		s.commit();
		// Closing the session after commit means each test begins without the seeding objects
		// cached.
		db.closeSession();
	}

	/** A new batch with one visit holding one image, inserted the way the client does it. */
	ScanBatch newBatch() {
		// Takes the batch id from the DAO's own control numbers, starts the batch at stage 10,
		// inserts it, then adds one visit with one scanned image.
		ScanBatch batch = new ScanBatch();
		batch.id.set(dao.nextControlNumber(ScanBatch.class));
		batch.location.set(location);
		batch.batchType.set(batchType);
		batch.stage.set(Stage.fetchByPk("10"));
		batch.comment.set("");
		dao.insert(batch);
		PatientFile visit = batch.addPatientFile();
		visit.newScannedImage(true);
		return batch;
	}

	/**
	 * Commits the current session and closes it, so the next CurrentSession.get() works on a new
	 * one.
	 */
	void commit() {
		CurrentSession.get().commit();
		db.closeSession();
	}

	@Test
	public void controlNumbersComeFromBlocksPerTable() throws Exception {
		// Each table keeps its own counter: two PatientFile calls give consecutive numbers, while
		// the first ScanBatch number equals the first PatientFile number.
		long first = dao.nextControlNumber(PatientFile.class);
		assertEquals(first + 1, dao.nextControlNumber(PatientFile.class));
		assertEquals(first, dao.nextControlNumber(ScanBatch.class));
		commit();
		// another server took the next block of patient files meanwhile
		db.update("update ESPNUM set EH11 = EH11 + 100 where EHNTYP = 'ESPSCNPH'");
		// The loop takes the rest of the current block. The next number then comes from a newly
		// reserved block based on the moved counter, and is expected two blocks past first rather
		// than one.
		for (int i = 2; i < ServerScanningDaoImpl.CONTROL_NUMBER_BLOCK - 1; i++)
			dao.nextControlNumber(PatientFile.class);
		assertEquals(first + ServerScanningDaoImpl.CONTROL_NUMBER_BLOCK * 2, dao.nextControlNumber(PatientFile.class));
	}

	@Test
	public void updateStageFollowsTheRuleSetsTransitions() {
		ScanBatch batch = newBatch();
		PatientFile visit = batch.getLastVisit();
		PatientFile other = batch.addPatientFile();
		Stage indexing = Stage.fetchByPk("20");
		// updateStage returns the stage the visit was in, here 10, and records the calling user as
		// reworker on the move to indexing.
		assertEquals(Stage.fetchByPk("10"), dao.updateStage(visit, indexing, user));
		assertEquals(indexing, visit.getStage());
		assertEquals(user, visit.getReworker());
		assertEquals(indexing, dao.updateStage(other, indexing, user));
		// The override names a default user for stage 30 in this company, division, location and
		// batch type. A move to coding without a user then assigns that default as coder.
		RuleOverride override = new RuleOverride();
		override.companyId.set("AC");
		override.divisionId.set("D1");
		override.locationId.set("L1");
		override.batchType.set(batchType);
		override.stage.set(Stage.fetchByPk("30"));
		override.defaultUser.set(user);
		CurrentSession.get().insert(override);
		commit();

		visit = dao.fetch(PatientFile.class, visit.getId());
		assertEquals(indexing, visit.getStage());
		// After commit and a new fetch, the visit and its batch both read back at indexing.
		assertEquals(indexing, visit.getBatch().getStage());
		Stage coding = Stage.fetchByPk("30");
		// The previous stage, indexing, is returned.
		assertEquals(indexing, dao.updateStage(visit, coding, null));
		assertEquals(user, visit.getCoder()); // the organization's default user for coding
	}

	@Test
	public void finishScanBatchSkipsStagesNotRequiredAndCancelsOnlyNewBatches() {
		ScanBatch batch = newBatch();
		commit();

		Date dos = Date.valueOf("2024-03-05");
		// Not cancelled and marked new: finishing moves the batch on from stage 10. Stage 20 is
		// not required, so the visit and the batch both land on 30.
		dao.finishScanBatch(batch.getId(), false, true, dos, 7, 1, user);
		commit();
		batch = dao.fetch(ScanBatch.class, batch.getId());
		Stage coding = Stage.fetchByPk("30"); // 20 is not required
		assertEquals(coding, batch.getPatientFiles().get(0).getStage());
		assertEquals(coding, batch.getStage());

		// a cancelled new batch goes to Canceled, a cancelled older one is left as it is
		ScanBatch cancelled = newBatch();
		ScanBatch kept = newBatch();
		commit();
		// Both batches are cancelled. Only the first is marked new, so only it and its visit move
		// to 99, and the other stays at 10.
		dao.finishScanBatch(cancelled.getId(), true, true, dos, 0, 0, null);
		dao.finishScanBatch(kept.getId(), true, false, dos, 0, 0, null);
		commit();
		Stage canceled = Stage.fetchByPk("99");
		assertEquals(canceled, dao.fetch(ScanBatch.class, cancelled.getId()).getStage());
		assertEquals(canceled, dao.fetch(ScanBatch.class, cancelled.getId()).getPatientFiles().get(0).getStage());
		assertEquals(Stage.fetchByPk("10"), dao.fetch(ScanBatch.class, kept.getId()).getStage());
	}

	@Test
	public void cptCodesAreSentOnlyWhenChangedSinceTheClientsCopy() throws Exception {
		// Raw rows in column order. The last two values of each row are a change date and time,
		// and the newest of them across the tables becomes the codes' last update.
		db.update("insert into ESPPRO values ('AC', '00100', 'anesthesia', 'B', 5, '7', '2024-01-02', '10:00:00')");
		db.update("insert into ESPPRO values ('AC', '99100', 'extreme age', 'B', 1, '7', '2024-01-03', '11:30:00')");
		db.update("insert into ESPMOD values ('AC', '26', 'professional', '2024-01-01', '09:00:00')");
		db.update("insert into ESPDIANEW values ('AC', 'J10', 'flu', 'B', 'y', '2024-01-01', '09:00:00')");
		db.update("insert into ESPPROXW values ('AC', '99100', '00100', 2, '2024-01-01', '1940-01-01', '2024-01-01', '09:00:00')");

		CompanyCPTCodes codes = dao.getCPTCodesForCompany("AC", null);
		assertEquals(2, codes.getProcedures().size());
		assertEquals(1, codes.getModifiers().size());
		// The diagnosis row is read as ICD-9.
		assertTrue(codes.getDiagnosis().get(0).isIcd9());
		// the ASA link expiring "1940-01-01" stands for 2040
		assertNotNull(codes.getProceduresMap().get("00100").getAsaProcedure("99100", new DateOnly(LocalDate.of(2030, 1, 1))));
		DateX latest = codes.getLastUpdate();
		assertEquals(new DateX(java.sql.Timestamp.valueOf("2024-01-03 11:30:00")), latest);
		// Asking with exactly the newest stamp gives null, because nothing changed after it. One
		// minute earlier gives the codes, so the check is strictly after.
		assertNull(dao.getCPTCodesForCompany("AC", latest));
		assertNotNull(dao.getCPTCodesForCompany("AC", latest.addMinutes(-1)));
	}

	@Test
	public void cptCodesOfACompanyMissingFromSomeTablesAreSent() throws Exception {
		db.update("insert into ESPPRO values ('AC', '00100', 'anesthesia', 'B', 5, '7', '2024-01-02', '10:00:00')");
		// Only the procedure table has rows for AC, yet codes are still returned, with the last
		// update taken from that single row.
		assertEquals(new DateX(java.sql.Timestamp.valueOf("2024-01-02 10:00:00")), dao.getCPTCodesForCompany("AC", null).getLastUpdate());
	}

	@Test
	public void aPracticeGroupNeedsTheDoctorAndTheLocationInTheBatchsDivision() {
		Doctor doctor = new Doctor();
		doctor.division.set(location.division.get());
		doctor.id.set("DR1");
		CurrentSession.get().insert(doctor);
		long batchId = newBatch().getId();
		commit();
		// The check holds only when both the doctor and the location belong to the batch's
		// division. An unknown doctor or location gives false.
		assertTrue(dao.practiceGroupExists(batchId, "DR1", "L1"));
		assertFalse(dao.practiceGroupExists(batchId, "DR2", "L1"));
		assertFalse(dao.practiceGroupExists(batchId, "DR1", "L2"));
	}

	@Test
	public void patientLookupReadsPatientFilesOfTheDivisionsDatabase() throws Exception {
		// Four visits in four batches, with P1 SMITH twice. "SM" matches SMITH and SMYTHE and
		// yields 2, so the repeated P1 counts once. "P3" is matched by patient number.
		for (String[] p : new String[][] { { "P1", "SMITH" }, { "P1", "SMITH" }, { "P2", "SMYTHE" }, { "P3", "JONES" } }) {
			PatientFile visit = newBatch().getLastVisit();
			visit.patientNumber.set(p[0]);
			visit.patientLastName.set(p[1]);
			dao.update(visit);
		}
		commit();
		Division division = location.division.get();
		assertEquals(2, dao.patientLookup(division, "SM").size());
		assertEquals("JONES", dao.patientLookup(division, "P3").get(0).getLastName());
	}
}
