package com.valraria.scanning.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valraria.client.tools.SessionIdProvider;
import com.valraria.client.tools.rpc.RPCException;
import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.BatchType;
import com.valraria.corp.Division;
import com.valraria.corp.DocumentType;
import com.valraria.corp.Location;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.ScannedImage;
import com.valraria.corp.dto.CompanyCPTCodes;
import com.valraria.corp.dto.ScanBatchDTO;
import com.valraria.corp.rules.Stage;
import com.valraria.testsupport.TestServer;
import com.valraria.util.ForbiddenException;
import com.valraria.util.UserContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.util.List;

import net.model3.guice.DependencyInjector;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** Each RPC action of the client's DAO, run against a real server; the rows are checked in its database. */
public class ClientScanningDaoImplTest {
	/**
	 * One server and database for the whole class, so rows written by one test remain for the
	 * next; hence the cleanup in finally blocks.
	 */
	@ClassRule public static final TestServer server = new TestServer("com/valraria/scanning/dao/scanning-rows.sql");

	ClientScanningDaoImpl dao;

	@Before
	public void signIn() {
		dao = (ClientScanningDaoImpl) DependencyInjector.getInstance(ClientScanningDao.class);
		DependencyInjector.getInstance(SessionIdProvider.class).set(dao.resolveSecurityToken("TKN0042JDOE1").getToken());
		// Run before each test so the user, divisions, stages and document types are loaded.
		dao.initialDataLoad();
	}

	/**
	 * The insert goes through RPC, so a refused division surfaces here as an RPCException.
	 */
	ScanBatch newBatch(String division, String location) {
		ScanBatch batch = new ScanBatch();
		batch.id.set(dao.nextControlNumber(ScanBatch.class));
		batch.location.set(dao.fetch(Location.class, "ACME", division, location));
		batch.batchType.set(dao.selectAll(BatchType.class).get(0));
		batch.stage.set(Stage.ScanningInProgress.get());
		batch.comment.set("batch " + batch.id.get());
		dao.insert(batch);
		return batch;
	}

	@Test
	public void initialDataLoadGivesTheUserAndWhatTheUserMaySee() {
		assertEquals("jdoe", DependencyInjector.getInstance(UserContext.class).getUser().getLoginName());
		assertEquals("[D1 - North]", dao.selectAll(Division.class).toString());
		assertEquals(5, dao.selectAll(Stage.class).size());
		assertEquals("[Patient record]", dao.selectAllImpl(DocumentType.class).toString());
	}

	@Test
	public void aBatchWithAVisitAndImagesIsInsertedFetchedUpdatedAndDeleted() throws Exception {
		ScanBatch batch = newBatch("D1", "L1");
		PatientFile visit = batch.addPatientFile();
		ScannedImage image = visit.newScannedImage(true);
		// The second image is stored, so two rows are counted, but only one is visible.
		visit.newScannedImage(true).setIsOriginalDocument(true); // kept, but not shown
		long id = batch.id.get();
		assertEquals(2L, server.value("select count(*) from ESPSCNPD where EESCN = ? and EESGR = ?", id, visit.getId()));
		assertEquals(1, batch.getVisibleImageCount());

		// With true, the batch comes back together with its visits and images.
		List<BaseBusinessBean> fetched = dao.fetchBeanImpl(ScanBatch.class, true, id);
		assertEquals(batch, fetched.get(0));
		assertTrue(fetched.contains(visit) && fetched.contains(image));

		batch.comment.set("rescanned");
		dao.update(batch);
		assertEquals("rescanned", server.value("select EDCOM from ESPSCNB where EDSCN = ?", id));

		dao.delete(ScanBatch.class, id);
		// Once the batch is deleted the query finds no row, so the value is null.
		assertNull(server.value("select EDCOM from ESPSCNB where EDSCN = ?", id));
	}

	@Test
	public void finishingScanBatchesSplitsPrunesAndMovesTheirVisits() throws Exception {
		ScanBatch batch = newBatch("D1", "L1");
		PatientFile visit = batch.addPatientFile();
		for (int i = 0; i < 3; i++) visit.newScannedImage(true);
		PatientFile empty = batch.addPatientFile();
		long id = batch.id.get();

		try {
			dao.splitPatientFile(visit, 4, Stage.ScanningInProgress.get());
			fail("no image from page 4 on: nothing to split");
		} catch (RPCException e) {
			// The failed split leaves all three images on the visit.
			assertEquals(3L, server.value("select count(*) from ESPSCNPD where EESCN = ? and EESGR = ?", id, visit.getId()));
		}
		dao.splitPatientFile(visit, 2, Stage.ScanningInProgress.get());
		// Splitting at page 2 moves pages 2 and 3 to a new visit, which is neither the original
		// nor the empty one.
		assertEquals(2L, server.value("select count(*) from ESPSCNPD where EESCN = ? and EESGR not in (?, ?)", id, visit.getId(), empty.getId()));

		// Finishing removes the empty visit, stores the date and the page count 3, and moves the
		// batch and every visit to stage 20.
		dao.finishScanBatch(id, false, true, Date.valueOf("2024-05-06"), 3, 2, null);
		assertNull(server.value("select EVSGR from ESPSCNPH where EVSGR = ?", empty.getId()));
		assertEquals("20", server.value("select EDSTG from ESPSCNB where EDSCN = ? and EDDOS = '2024-05-06' and \"ED#PG\" = 3", id));
		assertEquals(0L, server.value("select count(*) from ESPSCNPH where EVSCN = ? and EVSTG <> '20'", id));

		// Reloaded from the server: the original visit plus the split-off one, and all 3 images.
		dao.resetSession();
		ScanBatch loaded = dao.loadScanBatch(id, 0);
		assertEquals(2, loaded.patientFiles.size());
		assertEquals(3, loaded.getAllImages().size());
		ScanBatchDTO dto = dao.getScanBatchDTO(id);
		assertEquals("ACME D1 S", dto.company + " " + dto.division + " " + dto.batchType);
		dao.doHeartbeat();

		ScanBatch other = newBatch("D1", "L1");
		other.addPatientFile();
		dao.finishScanning(other, Stage.IndexDocuments.get(), null);
		assertEquals("20", server.value("select EDSTG from ESPSCNB where EDSCN = ?", other.getId()));
	}

	@Test
	public void updateStageFollowsTheRulesTransitions() throws Exception {
		ScanBatch batch = newBatch("D1", "L1");
		PatientFile visit = batch.addPatientFile();
		dao.finishScanning(batch, Stage.IndexDocuments.get(), null);

		assertEquals(Stage.CodingQueue.get(), dao.updateStage(visit, Stage.CodingQueue.get(), DependencyInjector.getInstance(UserContext.class).getUser()));
		// One query checks the visit's stage, its coder and the batch's stage, which moves to 30
		// with it.
		assertEquals("30 U1 30", server.value("select EVSTG || ' ' || EVCODR || ' ' || EDSTG from ESPSCNPH join ESPSCNB on EVSCN = EDSCN where EVSGR = ?", visit.getId()));

		try {
			dao.updateStage(visit, Stage.ScanningInProgress.get(), null);
			fail("30 has no transition back to 10");
		} catch (RPCException e) {
			// The server refuses a transition that is not in the rules, and the stage stays at 30.
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		assertEquals("30", server.value("select EVSTG from ESPSCNPH where EVSGR = ?", visit.getId()));
	}

	@Test
	public void nextControlNumberCountsOnWithinTheBlockReservedInEspnum() throws Exception {
		long first = dao.nextControlNumber(PatientFile.class);
		assertEquals(first + 1, dao.nextControlNumber(PatientFile.class));
		long reserved = ((Number) server.value("select EH11 from ESPNUM where EHNTYP = 'ESPSCNPH'")).longValue();
		// ESPNUM holds the top of the reserved block: past the numbers handed out, but less than
		// 100 beyond the first.
		assertTrue(first + 1 <= reserved && reserved < first + 100);
	}

	@Test
	public void cptCodesComeOnlyWhenChangedSinceTheLastUpdate() {
		CompanyCPTCodes codes = dao.getCPTCodesForCompany("ACME", null);
		assertTrue(codes.getProceduresMap().containsKey("00100"));
		// Passing the last update time returns null when nothing changed since then.
		assertNull(dao.getCPTCodesForCompany("ACME", codes.getLastUpdate()));
	}

	@Test
	public void clientDatabaseLookupsGoThroughVirtualManagerDaoToTheISeries() {
		Division north = dao.fetch(Division.class, "ACME", "D1");
		for (int lookup = 0; lookup < 2; lookup++) {
			try {
				// Both lookups must reach VirtualManagerDAO.select; with nothing listening, the
				// connection refusal appears in the trace.
				if (lookup == 0) dao.patientLookup(north, "SMI");
				else dao.referralLookup(north, "SMI");
				fail("no iSeries answers at localhost");
			} catch (RPCException e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				assertTrue(trace.toString().contains("at com.valraria.core.virtualmanager.VirtualManagerDAO.select"));
				assertTrue(trace.toString().contains("The application requester cannot establish the connection. (Connection refused)"));
			}
		}
	}

	@Test
	public void divisionsTheUserIsNotAuthorizedToAreRefused() throws Exception {
		Division south = dao.fetch(Division.class, "ACME", "D2");
		try {
			dao.patientLookup(south, "SMI");
			fail("jdoe is authorized to D1 only");
		} catch (RPCException e) {
			// A lookup outside the user's divisions is refused with ForbiddenException.
			assertTrue(e.getCause() instanceof ForbiddenException);
		}
		try {
			newBatch("D2", "L2");
			fail("jdoe may not add a batch in D2");
		} catch (RPCException e) {
			// An insert in D2 is refused one level deeper, and the next line confirms nothing was
			// written.
			assertTrue(e.getCause().getCause() instanceof AuthorizationException);
		}
		assertEquals(0L, server.value("select count(*) from ESPSCNB where EDDIV = 'D2'"));
	}

	@Test
	public void validateUserToObjectRefusesABatchOfAnotherDivision() throws Exception {
		// Written straight into the table, because the DAO would refuse a batch in D2; finally
		// removes it for the other tests.
		server.value("insert into ESPSCNB (EDSCN, EDCMP, EDDIV, EDLOS, EDBTP, EDSTG) values (9002, 'ACME', 'D2', 'L2', 'S', '10')");
		try {
			assertTrue(dao.validateUserToObject(ScanBatch.class, newBatch("D1", "L1").getId()));
			assertFalse(dao.validateUserToObject(ScanBatch.class, 9002L));
		} finally {
			server.value("delete from ESPSCNB where EDSCN = 9002");
		}
	}
}
