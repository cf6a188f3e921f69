package com.valraria.esb.dataqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.Location;
import com.valraria.corp.ScanBatch;
import com.valraria.esb.EsbEvent;
import com.valraria.esb.EsbTestRows;
import com.valraria.esb.ServiceBus;
import com.valraria.testsupport.TestDatabase;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The iSeries at 127.0.0.1 answers on no port: readers and writers stop where jt400 connects. */
public class DataQueueReaderTest {
	@Rule public TestDatabase db = new TestDatabase();

	@Before
	public void seed() throws Exception {
		EsbTestRows.seed(db);
	}

	@Test
	public void aReaderOfAnUnreachableHostStaysDown() throws Exception {
		DataQueueReader reader = new DataQueueReader(Database.fetchByPk("0100"));
		// The status check alone marks the unreachable reader as Down, before any thread has
		// started.
		reader.checkAndUpdateStatus();
		assertEquals(DataQueueStatus.Down, reader.getStatus());

		try (EsbTestRows.LoggedFailures failures = new EsbTestRows.LoggedFailures(DataQueueReader.class)) {
			reader.start();
			// the reader thread logs its failure after it marks itself Down
			for (int i = 0; i < 100 && failures.thrown.isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(DataQueueStatus.Down, reader.getStatus());
			assertTrue(EsbTestRows.rootCause(failures.thrown.get(0)) instanceof ConnectException);
		}
	}

	@Test
	public void aRecordSynchEventIsWrittenToTheQueueThreeTimesThenDropped() throws Exception {
		ScanBatch batch = new ScanBatch();
		batch.id.set(4242L);
		Location location = new Location();
		location.division.set(Division.fetchByPk("ACME", "D1"));
		batch.location.set(location);

		try (EsbTestRows.LoggedFailures failures = new EsbTestRows.LoggedFailures(DataQueueReader.class)) {
			// Each of the three attempts to write the event logs one failure, and then the event
			// is given up on without an exception reaching the caller.
			db.injector().getInstance(ServiceBus.class).createRecordSynchEvent(batch);
			assertEquals(3, failures.thrown.size());
			assertTrue(EsbTestRows.rootCause(failures.thrown.get(2)) instanceof ConnectException);
		}
	}

	@Test
	public void theManagerStoresEachReadersStatus() throws Exception {
		db.injector().getInstance(DataQueueReaderManager.class).start();
		try (Connection c = DriverManager.getConnection(db.url())) {
			String status = null;
			// The sleep in the update clause waits 100 ms after each read, for at most 100 reads,
			// until the manager has written a status.
			for (int i = 0; i < 100 && status == null; i++, Thread.sleep(100)) {
				ResultSet rs = c.createStatement().executeQuery("select EBESTS from ESPDBM where EBDBID = '0100'");
				rs.next();
				status = rs.getString(1);
			}
			// The manager has written D to EBESTS for the reader of the unreachable database 0100.
			assertEquals("D", status);
		}
	}

	@Test
	public void senderInformationGivesJobAndUser() {
		EsbEvent event = new EsbEvent();
		// In this string the job name fills the first 20 characters, 123456 the next six, and
		// ESBUSER padded to ten the rest; the user comes back with its trailing blanks trimmed.
		DataQueueReader.parseDataQueueSenderInformation(event, "QZDASOINIT          123456ESBUSER   ", Database.fetchByPk("0100"));
		assertEquals("123456", event.jobNumber.get());
		assertEquals("ESBUSER", event.userId.get());

		EsbEvent shortInfo = new EsbEvent();
		// A string holding only the job name yields an empty user id rather than an exception.
		DataQueueReader.parseDataQueueSenderInformation(shortInfo, "QZDASOINIT", Database.fetchByPk("0100"));
		assertEquals("", shortInfo.userId.get());
	}
}
