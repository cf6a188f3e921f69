/*
 * Pins down the ORM behaviour the beans rely on against a seeded schema. It covers key and column
 * naming, where clauses with arguments, lazy references and child lists, commit-only writes, and
 * the string, decimal and flag handlers. Each test starts from the rows that seed inserts over
 * plain SQL, with JDOE as the current user. Results are read back either through CurrentSession or
 * as raw JDBC values via value. The raw reads show what the ORM actually wrote to the tables.
 */
package com.valraria.corp.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valraria.corp.Attribute;
import com.valraria.corp.BatchType;
import com.valraria.corp.Company;
import com.valraria.corp.Division;
import com.valraria.corp.Location;
import com.valraria.corp.O1PCAL;
import com.valraria.corp.PatientFile;
import com.valraria.corp.PortalFile;
import com.valraria.corp.PortalFileType;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.User;
import com.valraria.testsupport.TestDatabase;
import com.valraria.util.UserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.sql.DataSource;

import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Session;
import net.model3.chrono.DateTime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The ORM rules the beans rest on, through the project's beans on the developer schema. */
public class OrmRulesTest {
	@Rule public TestDatabase db = new TestDatabase();

	@Before
	public void seed() throws Exception {
		// These rows feed the edge cases below: JDOE's description ends in blanks to be trimmed,
		// AMY belongs to group CLERKS, and LOST names a group NOBODY that has no row.
		db.update("insert into EHUSER (U0INTN, U0USER, U0DESC, U0GRID) values ('JDOE', 'jdoe', 'Jane Doe  ', ''), "
				+ "('CLERKS', 'clerks', 'Clerk group', ''), ('AMY', 'amy', 'Amy', 'CLERKS'), ('LOST', 'lost', 'Lost', 'NOBODY')");
		db.update("insert into ESPCMP (ICSTS, ICCMP, ICNAM) values ('A', 'PBMS', 'PB Medical')");
		db.update("insert into ESPDIV (ECSTS, ECCMP, ECDIV, ECNAMD) values ('A', 'PBMS', 'SPAR', 'Sparks'), ('A', 'PBMS', 'RENO', 'Reno')");
		db.update("insert into ESPLOC (EFSTS, EFCMP, EFDIV, EFLOS, EFNAML) values ('A', 'PBMS', 'SPAR', 'MAIN', 'Main'), ('A', 'PBMS', 'SPAR', 'EAST', 'East')");
		db.update("insert into ESPSCNB (EDSCN, EDCMP, EDDIV, EDLOS, \"ED#PG\", EDCOM) values (7001, 'PBMS', 'SPAR', 'MAIN', 3, 'First')");
		// Patient file 8003 has no batch, so its reference must come back null, and batch 7001
		// lists only 8001 and 8002.
		db.update("insert into ESPSCNPH (EVSGR, EVSCN, EVPAT) values (8001, 7001, 'P1'), (8002, 7001, 'P2'), (8003, NULL, 'P3')");
		// Makes JDOE the authenticated user; the insert test later finds JDOE in ICUSRE, which was
		// never set on the bean.
		db.injector().getInstance(UserContext.class).setAuthenticator(User.fetchByPk("JDOE").getAuthenticator());
	}

	/**
	 * Opens a fresh connection and returns the first column of the first row, or null when there
	 * is no row; the delete check relies on that null.
	 */
	private Object value(String sql) throws Exception {
		try (Connection c = db.injector().getInstance(DataSource.class).getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	@Test
	public void keysAndPrefixesNameTheColumns() throws Exception {
		Location main = CurrentSession.get().fetchByPK(Location.class, "PBMS", "SPAR", "MAIN");
		assertEquals("Main", main.name.get());
		assertEquals("Sparks", main.division.get().name.get());
		assertEquals(Arrays.asList("PBMS", "SPAR", "MAIN"), Arrays.asList(main.getPrimaryKey()));
		// A key that names no row gives null rather than an exception.
		assertNull(CurrentSession.get().fetchByPK(Location.class, "PBMS", "SPAR", "WEST"));
		// DB2 for i names with '#': a quoted @Column name and the prefix E#
		assertEquals(Integer.valueOf(3), ScanBatch.fetchByPk(7001L).expectedImageCount.get());
		Company pbms = Company.fetchByPk("PBMS");
		// Passing true creates the attribute when it is absent; after the commit, asking again
		// with false returns the very same instance.
		Attribute attribute = Attribute.fetchOrCreate(pbms, "note", true);
		attribute.setValue("kept");
		CurrentSession.get().update(attribute);
		CurrentSession.get().commit();
		assertEquals("kept", value("select \"E#VALU\" from ESPATR where \"E#TNAM\" = 'ESPCMP' and \"E#FNAM\" = 'note'"));
		assertSame(attribute, Attribute.fetchOrCreate(pbms, "note", false));
	}

	@Test
	public void whereClausesTakeArguments() {
		// The stored login is 'jdoe', yet 'JDoe' finds it, so the lookup ignores case.
		assertEquals("JDOE", User.fetchByLogin("JDoe").id.get());
		assertNull(User.fetchByLogin("nobody"));
		// The pattern 'Sp%' matches Sparks but not Reno, so one division is returned.
		assertEquals(1, Division.select("ECCMP = ? and ECNAMD like ?", "PBMS", "Sp%").size());
	}

	@Test
	public void parentsListTheirChildrenAndReferencesLoadLazily() {
		Division spar = Division.fetchByPk("PBMS", "SPAR");
		assertEquals(2, spar.locations.size());
		// The child's back-reference resolves to the same parent bean, not a second copy.
		assertSame(spar, spar.locations.get().get(0).division.get());
		assertEquals(2, ScanBatch.fetchByPk(7001L).patientFiles.size());
		assertEquals("Clerk group", User.fetchByPk("AMY").group.get().description.get());
		// a key that names no row gives no bean
		assertNull(User.fetchByPk("LOST").group.get());
		assertNull(PatientFile.fetchByPk(8003L).batch.get());
		// a portal file's parent is found again by its whole 32-character uid
		PortalFile folder = new PortalFile(), file = new PortalFile();
		for (PortalFile f : new PortalFile[] { folder, file }) {
			f.setType(f == folder ? PortalFileType.Directory.getChar() : PortalFileType.File.getChar());
			f.setName(f == folder ? "reports" : "june.pdf");
			f.setCreated(new DateTime());
			f.setOwningUser(User.fetchByPk("JDOE"));
			CurrentSession.get().insert(f);
		}
		file.setParent(folder);
		CurrentSession.get().update(file);
		CurrentSession.get().commit();
		// Closing the session drops the beans it holds, so the fetch below rebuilds the parent
		// link from the stored uid.
		db.closeSession();
		assertEquals("reports/june.pdf", CurrentSession.get().fetchByPK(PortalFile.class, file.getUid()).getPath());
	}

	@Test
	public void insertUpdateAndDeleteAreWrittenOnCommitOnly() throws Exception {
		Company acme = new Company();
		acme.id.set("ACME");
		acme.name.set("Acme Medical");
		CurrentSession.get().insert(acme);
		CurrentSession.get().commit();
		// ICUSRE was never set on the bean; the insert filled it in from the JDOE context set in
		// seed.
		assertEquals("JDOE", value("select ICUSRE from ESPCMP where ICCMP = 'ACME'"));
		acme.name.set("Acme Billing");
		CurrentSession.get().update(acme);
		db.closeSession(); // not committed: rolled back
		assertEquals("Acme Medical", value("select ICNAM from ESPCMP where ICCMP = 'ACME'"));
		Company again = Company.fetchByPk("ACME");
		CurrentSession.get().delete(again);
		CurrentSession.get().commit();
		// After the delete and commit no row is left, so value returns null.
		assertNull(value("select ICNAM from ESPCMP where ICCMP = 'ACME'"));
	}

	@Test
	public void iSeriesHandlersPadTrimCutAndFlag() throws Exception {
		// strings: trailing blanks trimmed on read, cut to the column length and null written as '' on write
		assertEquals("Jane Doe", User.fetchByPk("JDOE").description.get());
		Division d = new Division();
		d.company.set(Company.fetchByPk("PBMS"));
		d.id.set("ELKO");
		// A null name must reach the column as an empty string, not as SQL NULL.
		d.name.set(null);
		Location l = new Location();
		l.division.set(d);
		l.id.set("NORTH");
		// This name is longer than the column allows; only its first forty characters, ending in
		// 'fort', are written.
		l.name.set("A name that is much longer than the forty characters allowed");
		Session session = CurrentSession.get();
		session.insert(d);
		session.insert(l);
		session.commit();
		assertEquals("", value("select ECNAMD from ESPDIV where ECDIV = 'ELKO'"));
		assertEquals("A name that is much longer than the fort", value("select EFNAML from ESPLOC where EFLOS = 'NORTH'"));
		// decimals: a null Long is written as 0 and SQL NULL read as 0
		PatientFile p3 = PatientFile.fetchByPk(8003L);
		// The case number was not seeded, so its SQL NULL reads as 0.
		assertEquals(Long.valueOf(0), p3.caseNumber.get());
		p3.encounter.set(null);
		CurrentSession.get().update(p3);
		CurrentSession.get().commit();
		assertEquals(0L, ((Number) value("select EVENC1 from ESPSCNPH where EVSGR = 8003")).longValue());
		// yes/no flags
		db.update("insert into O1PCAL (OADIV, OAYY, OAPD, OAFLGQ, OAFLGY) values ('CORP', 2026, 3, 'Y', 'x')");
		O1PCAL march = CurrentSession.get().fetchByPK(O1PCAL.class, "CORP", 2026, 3);
		assertTrue(march.quarterEnd.get());
		assertFalse(march.yearEnd.get());
		march.yearEnd.set(true);
		march.quarterEnd.set(null);
		CurrentSession.get().update(march);
		CurrentSession.get().commit();
		// quarterEnd was set to null and is written as N, while yearEnd was set to true and is
		// written as Y, which gives "NY".
		assertEquals("NY", "" + value("select OAFLGQ from O1PCAL") + value("select OAFLGY from O1PCAL"));
		db.update("insert into ESPBTP (EIBTP, EIDSC, EISPLT) values ('S', 'Surgery', 'a')");
		// The stored lower-case 'a' comes back as upper-case 'A'.
		assertEquals("A", BatchType.fetchByPk("S").splitting.get());
	}
}
