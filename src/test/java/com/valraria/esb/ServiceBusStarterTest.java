/*
 * Checks that ServiceBusStarter.start does three things: it moves events stuck in Processing back
 * to Retry, loads saved event files from disk into the table, and runs the retry pass once. A
 * ThreadScheduler subclass runs submitted jobs at once on the calling thread and only records the
 * names of scheduled jobs. It is set by reflection into the private _jobScheduler field, so every
 * assertion can follow start without waiting.
 */
package com.valraria.esb;

import static org.junit.Assert.assertEquals;

import com.valraria.testsupport.TestDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.collections.ListX;
import net.model3.lang.ThreadScheduler;
import net.model3.lang.TimeDuration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceBusStarterTest {
	@Rule public TestDatabase db = new TestDatabase();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startResetsStuckEventsLoadsSavedEventsAndRetries() throws Exception {
		EsbTestRows.seed(db);
		File events = folder.newFolder();
		EsbTestRows.eventDirectory(db, events);
		EsbEvent stuck = EsbTestRows.insert(EsbTestRows.recordSynch("6001"), EsbEventStatus.Processing, 0);
		EsbEvent retry = EsbTestRows.insert(EsbTestRows.recordSynch("6001"), EsbEventStatus.Retry, 0);
		// This event is only saved to disk, not inserted; start is expected to load it into the
		// table and remove the file.
		EsbTestRows.recordSynch("6001").saveToDisk();
		// the polling loops run at once in this thread; their next runs are only noted
		final List<String> scheduled = new CopyOnWriteArrayList<String>();
		ThreadScheduler inline = new ThreadScheduler(1, true) {
			@Override public Future<?> submit(String name, Runnable job) {
				job.run();
				return null;
			}

			@Override public Future<?> schedule(String name, TimeDuration delay, Runnable job) {
				scheduled.add(name);
				return null;
			}
		};

		ServiceBusStarter starter = db.injector().getInstance(ServiceBusStarter.class);
		// The field is looked up by name at run time, so renaming _jobScheduler breaks this test
		// only when it runs.
		Field scheduler = ServiceBusStarter.class.getDeclaredField("_jobScheduler");
		scheduler.setAccessible(true);
		scheduler.set(starter, inline);

		starter.start();

		assertEquals(0, events.list().length);
		assertEquals(2, EsbTestRows.reload(db, stuck).retryCount.get().intValue()); // reset to Retry, then retried
		assertEquals(1, EsbTestRows.reload(db, retry).retryCount.get().intValue());
		// The one event that is not among the two inserted ones is the event loaded from disk.
		EsbEvent saved = EsbEvent.fetch("E6EID not in (?, ?)", stuck.id.get(), retry.id.get());
		assertEquals(EsbEventStatus.Retry, saved.status.get());
		assertEquals(1, saved.retryCount.get().intValue());
		List<EsbEventParameter> parameters = ListX.create(CurrentSession.get().select(EsbEventParameter.class, "E7EID = ?", saved.id.get()));
		// The parameter is stored as text, so the BigDecimal 4242 reads back as "4242".
		assertEquals("4242", parameters.get(0).value.get());
		// Each polling loop schedules its next run exactly once, in this order.
		assertEquals(ListX.create("loadDatabaseFromSavedDqRecords", "esbRunRetryEvents"), scheduled);
	}
}
