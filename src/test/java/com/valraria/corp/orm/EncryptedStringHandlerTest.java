/*
 * Checks that the iSeries password property is stored encrypted but reads back as plain text. A
 * bean is inserted through the ORM, and the raw EASPWD column is then read over a plain JDBC
 * connection that bypasses the ORM. The bean is also fetched again through the session. Together
 * the two reads show that the column never holds the plain text while the property still yields
 * it.
 */
package com.valraria.corp.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valraria.core.transaction.AhsTransactionManager;
import com.valraria.corp.ISeries;
import com.valraria.testsupport.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import net.java.dev.properties.jdbc.CurrentSession;

import org.junit.Rule;
import org.junit.Test;

public class EncryptedStringHandlerTest {
	@Rule public TestDatabase db = new TestDatabase();

	/**
	 * Runs the work through the injected AhsTransactionManager's runWithSuperUser and returns what
	 * the work returns; every ORM insert and fetch in this test goes through it.
	 */
	private <T> T run(Callable<T> work) {
		return db.injector().getInstance(AhsTransactionManager.class).runWithSuperUser(work);
	}

	private void insertISeries(String password) {
		ISeries s = new ISeries();
		s.id.set("HOST");
		s.description.set("host");
		s.ipAddress.set("127.0.0.1");
		s.systemName.set("HOST");
		s.systemSerialNumber.set("1");
		s.systemModel.set("1");
		s.osVersion.set("V7");
		s.password.set(password);
		run(() -> { CurrentSession.get().insert(s); return null; });
	}

	/**
	 * Reads only the first row, so it expects the table to hold the single row that insertISeries
	 * wrote.
	 */
	private String storedPassword() throws Exception {
		try (Connection c = db.injector().getInstance(DataSource.class).getConnection();
				ResultSet rs = c.createStatement().executeQuery("select EASPWD from ESPISM")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void iSeriesPasswordIsStoredEncryptedAndLoadsAsPlainText() throws Exception {
		insertISeries("pa55word10");
		String stored = storedPassword();
		assertFalse(stored.contains("pa55word10"));
		assertEquals("pa55word10", run(() -> ISeries.fetchByPk("HOST").getPassword()));
	}

	@Test
	public void aValueThatDoesNotDecryptLoadsAsEmpty() throws Exception {
		insertISeries("secret");
		// Overwrites the column with plain text outside the ORM, so the stored value cannot be
		// decrypted; the handler then yields an empty string rather than throwing.
		db.update("update ESPISM set EASPWD = ?", "secret");
		assertEquals("", run(() -> ISeries.fetchByPk("HOST").getPassword()));
	}
}
