/*
 * Checks LogFileRollerImpl on files written into a temporary log directory. RecordingScheduler
 * stands in for ThreadScheduler: it records each schedule as text and keeps the job. This lets the
 * first test build the server injector, see what the eager roller scheduled, and run a job by
 * hand. The second test calls rollLogs() directly: a log dated more than two days back is gzipped
 * into archives, an archive older than fourteen days is deleted, and a date in the name counts
 * before the file's time.
 */
package com.valraria.core.logs;

import static org.junit.Assert.assertEquals;

import com.valraria.util.guice.server.ServerGuiceModule;
import com.google.inject.Guice;
import com.google.inject.util.Modules;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import net.model3.chrono.TimeOnly;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.lang.ThreadScheduler;
import net.model3.lang.TimeDuration;
import net.model3.newfile.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFileRollerImplTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Keeps what is scheduled instead of running it. */
	static class RecordingScheduler extends ThreadScheduler {
		final List<String> scheduled = new ArrayList<String>();
		final List<Runnable> jobs = new ArrayList<Runnable>();

		@Override public Future<?> schedule(String name, TimeDuration delay, Runnable job) {
			// Whole minutes come from integer division, so 300000 ms gives 5.
			scheduled.add(name + " in " + delay.inMilliseconds() / 60000 + " minutes");
			jobs.add(job);
			return null;
		}

		@Override public Future<?> scheduleDaily(String name, TimeOnly time, Runnable job) {
			scheduled.add(name + " daily at " + time.asLocalTime());
			jobs.add(job);
			return null;
		}
	}

	private static String ago(int days, String pattern) {
		// Timestamps relative to now keep each file on the same side of the two-day and
		// fourteen-day limits, whatever day the test runs.
		return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern(pattern));
	}

	private File write(File dir, String name, long modifiedDaysAgo) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), ("log " + name).getBytes(StandardCharsets.UTF_8));
		// A day is 86,400,000 ms, so 5 days back subtracts 432,000,000 ms.
		f.setLastModified(System.currentTimeMillis() - modifiedDaysAgo * 86_400_000L);
		return f;
	}

	private static TreeSet<String> names(File dir) {
		// Only regular files are listed, so the archives subdirectory never shows up.
		return new TreeSet<String>(Arrays.asList(dir.list((d, n) -> new File(d, n).isFile())));
	}

	@Test
	public void serverModuleStartsTheRollerWhoseJobRollsTheLogDirectory() throws Exception {
		File logs = tmp.newFolder("logs");
		String old = "server.log." + ago(3, "yyyyMMdd-HHmmss");
		// Its name is dated three days back, but the file is modified now.
		write(logs, old, 0);
		RecordingScheduler scheduler = new RecordingScheduler();
		// Modules.override replaces the module's scheduler and log directory; building the
		// injector alone makes the eager roller schedule its jobs.
		Guice.createInjector(Modules.override(new ServerGuiceModule().get()).with(b -> {
			b.bind(ThreadScheduler.class).toInstance(scheduler);
			b.bind(LogDirectory.class).toInstance(new LogDirectory(new Directory(logs.getPath())));
		}));
		assertEquals(Arrays.asList("logFileRoller in 5 minutes", "logFileRoller daily at 01:00"), scheduler.scheduled);

		// Runs the job scheduled for five minutes after start.
		scheduler.jobs.get(0).run();
		assertEquals(new TreeSet<String>(), names(logs));
		// The archive keeps the file name plus .gz and holds the original content.
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(logs, "archives/" + old + ".gz")))) {
			assertEquals("log " + old, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void archivesLogsOlderThanTwoDaysAndDeletesArchivesOlderThanFourteen() throws Exception {
		File logs = tmp.newFolder("logs");
		File archives = new File(logs, "archives");
		archives.mkdir();
		String named3DaysAgo = "client-" + ago(3, "yyyy-MM-dd'_at__'HH-mm-ss") + ".log";
		String namedYesterday = "client.log." + ago(1, "yyyyMMdd-HHmmss");
		write(logs, named3DaysAgo, 0);
		write(logs, namedYesterday, 5); // the date in the name wins over the file's time
		write(logs, "server.log", 0);
		// No date in the name, so the three-day-old file time sends it to archives.
		write(logs, "old-undated.log", 3);
		// An archive dated fifteen days back by its name; it is deleted.
		write(archives, "client-" + ago(15, "yyyy-MM-dd'_at__'HH-mm-ss") + ".log.gz", 0);
		String archived13DaysAgo = "client-" + ago(13, "yyyy-MM-dd'_at__'HH-mm-ss") + ".log.gz";
		write(archives, archived13DaysAgo, 0);
		write(archives, "client.log.20240101-010101.gz", 15); // no date at the end of the name: the file's time counts
		// Undated and thirteen days old by file time, so it is kept.
		write(archives, "recent.gz", 13);

		LogFileRollerImpl roller = new LogFileRollerImpl();
		// The field is set directly, with no injector involved.
		roller._logDirectory = new LogDirectory(new Directory(logs.getPath()));
		roller.rollLogs();

		assertEquals(new TreeSet<String>(Arrays.asList(namedYesterday, "server.log")), names(logs));
		assertEquals(new TreeSet<String>(Arrays.asList(named3DaysAgo + ".gz", "old-undated.log.gz", "recent.gz", archived13DaysAgo)),
				names(archives));
	}
}
