/*
 * Checks which grid columns DataModel sets up for bean classes and what values those columns show
 * for a row. The columns helper fills a GridConfig for the "grid" view and collects each column's
 * property name. When a bean is given, it also collects the value that the column's context reads
 * from that bean. The expected strings pin down the formatting: references show as id and
 * description, audit fields as timestamps, and status as a label.
 */
package com.valraria.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.ISeries;
import com.valraria.esb.EsbEvent;
import com.valraria.testsupport.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.java.dev.properties.container.PropertyContextable;
import net.model3.json.GridConfig;

import org.junit.Rule;
import org.junit.Test;

/** The grid columns of a bean class, and the values a row shows in them. */
public class DataModelTest {
	@Rule public TestDatabase db = new TestDatabase();

	/**
	 * values is appended to, not replaced, so callers clear it between uses; a null bean skips
	 * value collection and yields names only.
	 */
	private List<String> columns(Class<?> type, List<Object> values, Object bean) {
		GridConfig grid = new GridConfig();
		db.injector().getInstance(DataModel.class).setColumnsForView(type, "grid", grid);
		List<String> names = new ArrayList<String>();
		for (Object column : grid.getColumns()) {
			names.add(((PropertyContextable) column).getContext().getName());
			if (bean != null)
				values.add(((PropertyContextable) column).getContext().getValue(bean));
		}
		return names;
	}

	@Test
	public void gridColumnsShowARow() throws Exception {
		db.update("insert into EHUSER (U0INTN, U0USER, U0DESC) values ('JDOE', 'jdoe', 'Jane Doe')");
		db.update("insert into ESPISM (EASTS, EAISID, EADSC) values ('A', 'DEV1', 'Developer iSeries')");
		db.update("insert into ESPDBM (EBSTS, EBDBID, EBDLIB, EBDSC, EBENAB, EBISID) values ('A', '0004', 'CLI0004', 'Client four', 1, 'DEV1')");
		// The audit columns are set explicitly so the formatted timestamps in the expected values
		// are fixed.
		db.update("insert into ESPCMP (ICDATE, ICTIME, ICUSRE, ICDATL, ICTIML, ICUSRL, ICSTS, ICCMP, ICNAM, ICDBID) values "
				+ "(DATE '2026-01-05', TIME '08:00:00', 'JDOE', DATE '2026-02-06', TIME '09:15:00', 'JDOE', 'A', 'PBMS', 'PB Medical', '0004')");
		db.update("insert into ESPDIV (ECSTS, ECCMP, ECDIV, ECNAMD) values ('A', 'PBMS', 'SPAR', 'Sparks')");
		List<Object> values = new ArrayList<Object>();
		// every mapped property in declaration order, the audit ones last as timestamps
		assertEquals(Arrays.asList("visualId", "id", "name", "database", "divisions", "lastChangeUser", "lastChangeTimestamp",
				"creationUser", "creationTimestamp", "status"), columns(Company.class, values, Company.fetchByPk("PBMS")));
		assertEquals("[PBMS - PB Medical, PBMS, PB Medical, Client four, [SPAR - Sparks], jdoe - Jane Doe, 2026-02-06 09:15:00.000, "
				+ "jdoe - Jane Doe, 2026-01-05 08:00:00.000, Active]", values.toString());
		// Cleared so that the Database values start at index zero.
		values.clear();
		// a hand-picked list
		assertEquals(Arrays.asList("id", "description", "esbEnabled", "iSeriesId", "status", "libraryList"),
				columns(Database.class, values, Database.fetchByPk("0004")));
		// The library list is not a seeded column, and the expected text pins both its entries and
		// their order.
		assertEquals("[0004, Client four, true, DEV1, Active, VMG0004,VMP0004,VMC0004,VMD0004,VMW0004,VMA0004,QGPL,QTEMP]",
				values.toString());
		// the iSeries sign-on password is kept out of its grid
		assertEquals(Arrays.asList("id", "databases", "description", "user", "ipAddress", "osVersion", "status", "systemModel",
				"systemName", "systemSerialNumber"), columns(ISeries.class, values, null));
	}

	@Test
	public void aBeanWithoutVisualIdHasNone() {
		try {
			// getVisualId throws a RuntimeException for a class it has no visual id for; reaching
			// fail() means it returned instead.
			db.injector().getInstance(DataModel.class).getVisualId(EsbEvent.class);
			fail();
		} catch (RuntimeException e) {
			assertEquals("don't know visual id for class com.valraria.esb.EsbEvent", e.getMessage());
		}
	}
}
