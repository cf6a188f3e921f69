/*
 * Seeds O1PCAL periods through period() and asks a FiscalCalendar from the test database's
 * injector for the fiscal month of dates written as yyyyMMdd numbers. Only CORP rows count, and a
 * date outside every period throws.
 */
package com.valraria.core.fiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valraria.testsupport.TestDatabase;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;

/** The fiscal month of a date, from the CORP rows of O1PCAL. */
public class FiscalCalendarTest {
	@Rule public TestDatabase db = new TestDatabase();

	/**
	 * Both dates get century 20 and the two-digit year, so year 2026 is stored as 20 and 26; the
	 * two flags are always N.
	 */
	private void period(String division, int year, int period, int beginMonth, int beginDay, int endMonth, int endDay) throws Exception {
		db.update("insert into O1PCAL (OADIV, OAYY, OAPD, OACCB, OAYYB, OAMMB, OADDB, OACCE, OAYYE, OAMME, OADDE, OAFLGQ, OAFLGY) "
				+ "values (?, ?, ?, 20, ?, ?, ?, 20, ?, ?, ?, 'N', 'N')", division, year, period, year % 100, beginMonth, beginDay,
				year % 100, endMonth, endDay);
	}

	@Test
	public void findsTheCorporateMonthOfADate() throws Exception {
		period("CORP", 2026, 12, 11, 30, 12, 31);
		period("CORP", 2026, 11, 10, 26, 11, 29);
		// A SPAR row that also covers the first tested date; it must be ignored.
		period("SPAR", 2026, 12, 12, 1, 12, 31);
		FiscalCalendar calendar = db.injector().getInstance(FiscalCalendar.class);
		assertEquals(202612, calendar.getFiscalMonth(new BigDecimal("20261215")).asYearPeriod());
		// first and last days belong to their month
		assertEquals(202611, calendar.getFiscalMonth(new BigDecimal("20261129")).asYearPeriod());
		// This day lies in calendar month 11 but opens period 12, so the period rows decide the
		// month, not the calendar.
		assertEquals(202612, calendar.getFiscalMonth(new BigDecimal("20261130")).asYearPeriod());
		// Two months, because the SPAR row is not counted.
		assertEquals(2, calendar.getFiscalMonths().size());
		try {
			calendar.getFiscalMonth(new BigDecimal("20270101"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("no fiscal month found for "));
		}
	}
}
