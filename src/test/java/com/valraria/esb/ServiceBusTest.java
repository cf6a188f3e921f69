package com.valraria.esb;

import static org.junit.Assert.assertEquals;

import com.valraria.testsupport.TestDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ServiceBusTest {
	@Rule public TestDatabase db = new TestDatabase();
	ServiceBus bus;

	@Before
	public void seed() throws Exception {
		EsbTestRows.seed(db);
		bus = db.injector().getInstance(ServiceBus.class);
	}

	/**
	 * Stores the event as Initial with the given retry count, processes it, and returns the status
	 * read afresh.
	 */
	private EsbEventStatus process(EsbEvent event, int retryCount) {
		EsbTestRows.insert(event, EsbEventStatus.Initial, retryCount);
		bus.process(event);
		return EsbTestRows.reload(db, event).status.get();
	}

	@Test
	public void aRecordSynchIntoTheClientDatabaseIsLeftForRetry() {
		EsbEvent event = EsbTestRows.recordSynch("6001");
		try (EsbTestRows.LoggedFailures failures = new EsbTestRows.LoggedFailures(ServiceBus.class)) {
			// From the enterprise 6001 into client 0100, whose iSeries refuses the connection: the
			// failure is logged and the event stays Retry.
			assertEquals(EsbEventStatus.Retry, process(event, 0));
			assertEquals("unable to obtain connection to database 0100", failures.thrown.get(0).getMessage());
			// jt400 found no iSeries there
			assertEquals("The application requester cannot establish the connection. (Connection refused)",
					EsbTestRows.rootCause(failures.thrown.get(0)).getMessage());
		}
		// the target is the company's database; TableSynch of ESPSCNB stopped at its connection
		assertEquals("0100", EsbTestRows.reload(db, event).toDatabaseId.get());
	}

	@Test
	public void statusesAndTheRetryLimit() {
		// no synchronization of ESPSCNB runs from a client to the enterprise: nothing to do
		assertEquals(EsbEventStatus.Success, process(EsbTestRows.recordSynch("0100"), 0));
		// an action id without a handler fails, like any failure: Retry up to the fourth retry, then Failed
		EsbEvent unknown = EsbTestRows.recordSynch("0100");
		unknown.actionId.set("NO-SUCH-ACTION");
		assertEquals(EsbEventStatus.Retry, process(unknown, 4));
		unknown = EsbTestRows.recordSynch("0100");
		unknown.actionId.set("NO-SUCH-ACTION");
		// With five retries already made, the same failure gives Failed.
		assertEquals(EsbEventStatus.Failed, process(unknown, 5));
	}

	@Test
	public void eventsFromADisabledDatabaseAreNotProcessed() throws Exception {
		// The disabled check comes before the action lookup. Otherwise NO-SUCH-ACTION would give
		// Retry.
		db.update("update ESPDBM set EBENAB = 0 where EBDBID = '0100'");
		EsbEvent event = EsbTestRows.recordSynch("0100");
		event.actionId.set("NO-SUCH-ACTION");

		assertEquals(EsbEventStatus.Disabled, process(event, 0));
	}
}
