/*
 * Checks AhsCreateDatabase on the in-memory H2 that TestDatabase builds before each test. It
 * checks which tables exist after a run, and that a second run leaves the same tables with no
 * rows. It also checks that PatientFile.fetchByPk picks up the accession number from the ESPINTE
 * row whose EXSGR matches.
 */
package com.valraria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valraria.corp.PatientFile;
import com.valraria.testsupport.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;

import net.java.dev.properties.jdbc.SessionConfiguration;

import org.junit.Rule;
import org.junit.Test;

/** The developer database, built by AhsCreateDatabase (TestDatabase runs it on an in-memory H2). */
public class AhsCreateDatabaseTest {
	@Rule public TestDatabase db = new TestDatabase();

	/**
	 * Names of base tables in H2's PUBLIC schema, held in a TreeSet so a failing assertion prints
	 * both sets in sorted order.
	 */
	private Set<String> tables() throws Exception {
		Set<String> tables = new TreeSet<String>();
		try (Connection c = db.injector().getInstance(DataSource.class).getConnection();
				ResultSet rs = c.getMetaData().getTables(null, "PUBLIC", null, new String[] { "TABLE" })) {
			while (rs.next())
				tables.add(rs.getString("TABLE_NAME"));
		}
		return tables;
	}

	@Test
	public void createsEveryBeanTableAndTheScriptsTablesAndStartsAfreshWhenRunAgain() throws Exception {
		// The expected tables are the keys of the session's table creators plus the eight listed
		// names.
		Set<String> expected = new TreeSet<String>(db.injector().getInstance(SessionConfiguration.class).getTableCreators().keySet());
		expected.addAll(Arrays.asList("ESPNUM", "ESPCON", "EHTSEC", "ESPINTE", "ESPPRO", "ESPMOD", "ESPDIANEW", "ESPPROXW"));
		assertEquals(expected, tables());
		db.update("insert into ESPCMP (ICCMP, ICNAM) values ('PBMS', 'PB Medical')");
		db.update("insert into ESPNUM (EHNTYP, EH11) values ('ESPSCNB', 200)");
		// Closing the ORM session first means the next ORM access opens a new session on the
		// rebuilt tables.
		db.closeSession();
		db.injector().getInstance(AhsCreateDatabase.class).run();
		assertEquals(expected, tables());
		try (Connection c = db.injector().getInstance(DataSource.class).getConnection();
				ResultSet rs = c.createStatement().executeQuery("select (select count(*) from ESPCMP) + (select count(*) from ESPNUM)")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void theCodesOwnSqlReadsTheScriptsTables() throws Exception {
		db.update("insert into ESPSCNPH (EVSGR, EVPAT) values (8001, 'P1'), (8002, 'P2')");
		db.update("insert into ESPINTE (EXSGR, EXACC) values (8001, 'ACC-17')");
		// 8001 has an ESPINTE row and 8002 has none, so 8002's accession number comes back null.
		assertEquals("ACC-17", PatientFile.fetchByPk(8001L).getAccessionNumber());
		assertNull(PatientFile.fetchByPk(8002L).getAccessionNumber());
	}
}
