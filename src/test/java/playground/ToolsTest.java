package playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valraria.corp.ScanBatch;
import com.valraria.corp.User;
import com.valraria.testsupport.TestDatabase;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.concurrent.Callable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line tools: each run() as the tool's start calls it, on rows a user would have entered. */
public class ToolsTest {
	@Rule public TestDatabase db = new TestDatabase();
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rows the assertions below depend on. Database 6001 is enabled and 0004 is not. ESPCMP gets
	 * two companies. JDOE has the PBMSSPAR row. Batch 10075099 sits at PORT/BENN/OR1 and has two
	 * image rows, 30001 and 30002.
	 */
	private void seed() throws Exception {
		db.update("insert into ESPISM (EASTS, EAISID, EADSC) values ('A', 'DEV1', 'Developer iSeries')");
		db.update("insert into ESPDBM (EBSTS, EBISID, EBDBID, EBDLIB, EBDSC, EBENAB, EBESTS) values "
				+ "('A', 'DEV1', '6001', 'EAD6001', 'Enterprise', 1, ''), ('A', 'DEV1', '0004', 'CLI0004', 'Client four', 0, '')");
		db.update("insert into ESPCMP (ICSTS, ICCMP, ICNAM, ICDBID) values ('A', 'PBMS', 'PB Medical', '0004'), ('A', 'PORT', 'Portland', '0004')");
		db.update("insert into ESPDIV (ECSTS, ECCMP, ECDIV, ECNAMD) values ('A', 'PBMS', 'SPAR', 'Sparks'), ('A', 'PORT', 'BENN', 'Bennett')");
		db.update("insert into ESPLOC (EFSTS, EFCMP, EFDIV, EFLOS, EFNAML) values ('A', 'PBMS', 'SPAR', 'MAIN', 'Main'), ('A', 'PORT', 'BENN', 'OR1', 'OR 1')");
		db.update("insert into EHUSER (U0INTN, U0USER, U0DESC, U0GRID) values ('JDOE', 'jdoe', 'Jane Doe', ''), ('testuser', 'testuser', 'Test', '')");
		db.update("insert into EHBEXR (U1INTN, U1BENT, U1XFVA) values ('JDOE', 'CDL', 'PBMSSPAR')");
		db.update("insert into ESPBTP (EISTS, EIBTP, EIDSC, EISPLT) values ('A', 'S', 'Surgery', 'N')");
		db.update("insert into ESPSTG (ESSTS, ESSTG, ESD40) values ('A', 'SC', 'Scanned')");
		db.update("insert into ESPDR (EGSTS, EGCMP, EGDIV, EGDR, EGLNM) values ('A', 'PORT', 'BENN', 'D100', 'CUTTER')");
		db.update("insert into ESPSCNB (EDDATE, EDTIME, EDUSRE, EDDATL, EDTIML, EDUSRL, EDSCN, EDCMP, EDDIV, EDLOS, EDDOS, \"ED#PG\", "
				+ "EDCOM, EDCDR, EDCOD, EDBTP, EDSTG, \"ED#GR\", EDDR) values (DATE '2026-12-01', TIME '09:30:00', 'JDOE', "
				+ "DATE '2026-12-02', TIME '10:00:00', 'JDOE', 10075099, 'PORT', 'BENN', 'OR1', DATE '2026-12-01', 2, "
				+ "'Monday OR list', 1, 'JDOE', 'S', 'SC', 1, 'D100')");
		db.update("insert into ESPSCNPH (EVSGR, EVSCN, EVPAT, EVFNM, EVLNM) values (20001, 10075099, 'P1001', 'ANN', 'SMITH')");
		db.update("insert into ESPSCNPD (EESTS, EEDID, EESCN, EESGR, EEPAG) values ('A', 30001, 10075099, 20001, 1), ('A', 30002, 10075099, 20001, 2)");
	}

	private <T> T tool(Class<T> type) {
		return db.injector().getInstance(type);
	}

	/**
	 * The layout prints the message only, one per line, so tests can compare exact text. The DEBUG
	 * level and the appender stay on the logger after the test.
	 */
	private static StringWriter log(Class<?> type) {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger(type);
		logger.setLevel(Level.DEBUG);
		logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		return out;
	}

	/**
	 * System.out is restored in finally, even when run throws, so later tests print to the console
	 * again.
	 */
	private static String stdout(Callable<?> run) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			run.call();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * The AssertionError from fail() is caught here too. It then fails the isInstance check,
	 * unless expected is AssertionError or one of its supertypes.
	 */
	private static void assertThrows(Class<? extends Throwable> expected, Callable<?> run) {
		try {
			run.call();
			fail("expected " + expected.getSimpleName());
		} catch (Throwable e) {
			assertTrue(e.toString(), expected.isInstance(e));
		}
	}

	@Test
	public void getCountsPrintsTheRowsOfEachTable() throws Exception {
		seed();
		String out = stdout(() -> { tool(GetCounts.class).run(); return null; });
		// Seed puts exactly two rows into ESPCMP.
		assertTrue(out, out.contains("ESPCMP - 2\n"));
	}

	@Test
	public void loadScanBatchPrintsTheBatch() throws Exception {
		seed();
		String out = stdout(() -> { tool(LoadScanBatch.class).run(); return null; });
		// Every value comes from the ESPSCNB row in seed. EDCOM 1 is printed as codingRequired:
		// true.
		assertTrue(out, out.startsWith("ScanBatch{creationDate: 2026-12-01, creationTime: 09:30:00, creationUser: JDOE"));
		assertTrue(out, out.contains("id: 10075099, location: [PORT,BENN,OR1], dateOfService: 2026-12-01, expectedImageCount: 2, "
				+ "comment: Monday OR list, codingRequired: true, coder: JDOE, batchType: S, stage: SC"));
		// a batch with no date of service yet is printed too
		db.update("update ESPSCNB set EDDOS = NULL");
		db.closeSession();
		out = stdout(() -> { tool(LoadScanBatch.class).run(); return null; });
		assertTrue(out, out.contains("dateOfService: null, "));
	}

	@Test
	public void userAllowedDivisionsFindsSpar() throws Exception {
		seed();
		StringWriter log = log(UserAllowedDivisions.class);
		tool(UserAllowedDivisions.class).run();
		assertEquals("found user\nfound company\n", log.toString());
	}

	@Test
	public void startServiceBusTestbedListsTheDatabases() throws Exception {
		seed();
		StringWriter log = log(StartServiceBusTestbed.class);
		tool(StartServiceBusTestbed.class).run();
		// EBENAB is 1 for 6001 and 0 for 0004 in seed.
		assertTrue(log.toString(), log.toString().contains("6001 true\n") && log.toString().contains("0004 false\n"));
	}

	@Test
	public void securityTokenTesterRefusesItsPlaceholderToken() {
		assertThrows(RuntimeException.class, () -> { tool(SecurityTokenTester.class).run(); return null; });
	}

	@Test
	public void deleteScanBatchAsksFirstAndDeletesNothingWithoutAnAnswer() throws Exception {
		// Runs only in a headless JVM, where asking throws HeadlessException. A batch count still
		// at 1 afterwards shows that nothing was deleted.
		Assume.assumeTrue(GraphicsEnvironment.isHeadless());
		seed();
		assertThrows(HeadlessException.class, () -> { tool(DeleteScanBatch.class).run(); return null; });
		db.closeSession();
		assertEquals(1, ScanBatch.select("EDCMP = ? and EDDIV = ?", "PORT", "BENN").size());
	}

	@Test
	public void clearImagesLogsTheDeleteOfThePortImages() throws Exception {
		seed();
		StringWriter log = log(ClearImages.class);
		tool(ClearImages.class).run();
		// 30001 and 30002 are the two image rows of batch 10075099, which seed places at PORT.
		assertEquals("delete from espscnpd where eedid in (30001,30002)\n", log.toString());
	}

	@Test
	public void imagesMissingRecordsFindsImageFilesWithoutARow() throws Exception {
		seed();
		ImagesMissingRecords tool = tool(ImagesMissingRecords.class);
		// the fixed file-server folders are not there: each is skipped
		tool.run();
		assertTrue(tool._missingRecords.isEmpty());
		// Seed has a row for 30001 but none for 40000. Only the file in the subfolder counts as
		// missing, which also shows that subfolders are searched.
		File folder = tmp.newFolder("10059xxx");
		new File(folder, "30001-1.tiff").createNewFile();
		File sub = new File(folder, "sub");
		sub.mkdir();
		File missing = new File(sub, "40000-1.tiff");
		missing.createNewFile();
		tool.loadImageIds(folder);
		assertEquals(1, tool._missingRecords.size());
		assertTrue(tool._missingRecords.contains(missing));
		assertEquals(Long.valueOf(30001), tool._smallestId);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void loadStickyObjectsLoadsTheUserAndKeepsLoggingMemory() throws Exception {
		seed();
		StringWriter memory = log(net.model3.lang.SystemX.class);
		Throwable[] failure = new Throwable[1];
		// The tool is run on its own thread while the test polls for the first memory line. It
		// waits at most 300 × 100 ms = 30 s and stops early if the thread dies. failure keeps any
		// error for the assertion message.
		Thread thread = new Thread(() -> {
			try {
				tool(LoadStickyObjects.class).run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		// A daemon thread, so one that outlives stop and join does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		for (int i = 0; i < 300 && memory.toString().isEmpty() && thread.isAlive(); i++)
			Thread.sleep(100);
		assertTrue(String.valueOf(failure[0]), thread.isAlive() && memory.toString().startsWith("memory used "));
		thread.stop();
		thread.join(10000);
	}

	@Test
	public void buildRegistartionMapListsTheBeanTypes() throws Exception {
		BuildRegistartionMap tool = tool(BuildRegistartionMap.class);
		StringWriter log = log(BuildRegistartionMap.class);
		tool.run();
		assertTrue(tool._typeMap.contains(ScanBatch.class) && tool._typeMap.contains(User.class));
		// Each log line is "index: class name", where the index is the type's position in
		// _typeMap.
		assertTrue(log.toString(), log.toString().contains(tool._typeMap.indexOf(User.class) + ": com.valraria.corp.User\n"));
	}

	@Test
	public void checkBidiNamesTheOtherSideOfUserBusinessEntities() throws Exception {
		StringWriter log = log(CheckBidi.class);
		tool(CheckBidi.class).run();
		// Exactly one line, so the user side of BusinessEntity is the only one reported.
		assertEquals("BusinessEntity.user\n", log.toString());
	}
}
