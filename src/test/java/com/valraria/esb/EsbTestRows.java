package com.valraria.esb;

import com.valraria.core.transaction.AhsTransactionManager;
import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.ISeries;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.testsupport.TestDatabase;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dev.properties.jdbc.CurrentSession;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Rows for the ESB tests: the iSeries LOCAL at 127.0.0.1 (closed ports, so jt400 fails at once), the enterprise
 * database 6001 and the client database 0100 on it (host name "localhost"), company ACME of 0100 with division D1.
 */
public class EsbTestRows {

	/**
	 * One super-user transaction. The iSeries goes in before the databases that point at it, and
	 * 0100 before the company that fetches it.
	 */
	public static void seed(TestDatabase db) throws Exception {
		db.injector().getInstance(AhsTransactionManager.class).runWithSuperUser(() -> {
			ISeries iSeries = new ISeries();
			iSeries.id.set("LOCAL");
			iSeries.description.set("this machine");
			iSeries.ipAddress.set("127.0.0.1");
			iSeries.user.set("ESBUSER");
			iSeries.password.set("SECRET");
			CurrentSession.get().insert(iSeries);
			for (String id : new String[] { "6001", "0100" }) {
				Database database = new Database();
				database.id.set(id);
				database.iSeries.set(iSeries);
				database.library.set("localhost");
				database.description.set("database " + id);
				database.esbEnabled.set(true);
				CurrentSession.get().insert(database);
			}
			Company company = new Company();
			company.id.set("ACME");
			company.name.set("Acme");
			// Fetched within the same transaction that just inserted it.
			company.database.set(Database.fetchByPk("0100"));
			CurrentSession.get().insert(company);
			Division division = new Division();
			division.company.set(company);
			division.id.set("D1");
			division.name.set("Division one");
			CurrentSession.get().insert(division);
			return null;
		});
	}

	/** Points ServerAppConfig's data queue event directory at dir. */
	public static void eventDirectory(TestDatabase db, File dir) throws Exception {
		// The directory path is written into the XML as it stands.
		File xml = new File(db.configDirectory(), "events.xml");
		Files.write(xml.toPath(), ("<serverAppConfig><dataQueueEventDirectory>" + dir.getPath()
				+ "</dataQueueEventDirectory></serverAppConfig>").getBytes(StandardCharsets.UTF_8));
		// Loaded into the injected ServerAppConfig, which the event classes get from the same
		// injector.
		db.injector().getInstance(ServerAppConfig.class).load(new net.model3.newfile.File(xml.getPath()));
	}

	/** A RECORD-SYNCH event of format ESPSCNB for scan batch 4242 of company ACME, from the given database. */
	public static EsbEvent recordSynch(String fromDatabaseId) {
		EsbEvent event = new EsbEvent();
		event.actionId.set("RECORD-SYNCH");
		event.formatId.set("ESPSCNB");
		event.formatVersion.set(1);
		event.fromDatabaseId.set(fromDatabaseId);
		event.companyId.set("ACME");
		event.divisionId.set("D1");
		event.addDataQueueParameter("scanBatchId", new BigDecimal(4242));
		// Packs the parameter just added into the event's stored form, so it must come after
		// addDataQueueParameter.
		event.serializeParameters();
		return event;
	}

	/** Stores the event with a new id, the given status and retry count. */
	public static EsbEvent insert(EsbEvent event, EsbEventStatus status, int retryCount) {
		// A new id on each call, so several events from recordSynch can be stored in one test.
		event.setId();
		event.status.set(status);
		event.retryCount.set(retryCount);
		CurrentSession.get().insert(event);
		// Committed so that reload and other sessions see the row.
		CurrentSession.get().commit();
		return event;
	}

	/** Collects the exceptions logged by a class's logger until closed. */
	public static class LoggedFailures extends AppenderSkeleton implements AutoCloseable {
		/**
		 * A copy-on-write list, because reader threads append while the test thread reads.
		 */
		public final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		private final Logger _logger;

		public LoggedFailures(Class<?> type) {
			_logger = Logger.getLogger(type);
			_logger.addAppender(this);
		}

		@Override protected void append(LoggingEvent event) {
			// Only logged events carrying a throwable are kept; plain warnings are ignored.
			if (event.getThrowableInformation() != null)
				thrown.add(event.getThrowableInformation().getThrowable());
		}

		@Override public void close() {
			// Without this the appender would keep collecting in later tests.
			_logger.removeAppender(this);
		}

		@Override public boolean requiresLayout() {
			return false;
		}
	}

	public static Throwable rootCause(Throwable t) {
		// Stops at the innermost cause, or where a cause is its own cause.
		while (t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		return t;
	}

	/** The stored row of the event, read afresh. */
	public static EsbEvent reload(TestDatabase db, EsbEvent event) {
		// Closing the session drops the cached bean, so the fetch reads the stored row.
		db.closeSession();
		return EsbEvent.fetchByPk(event.id.get());
	}
}
