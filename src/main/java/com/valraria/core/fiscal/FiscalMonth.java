/*
 * Wraps one O1PCAL row and exposes its start, end, year and period. compare places a date before,
 * inside or after the month, and subtract uses the stored index to reach earlier months in the
 * owning calendar's list.
 */
package com.valraria.core.fiscal;

import com.valraria.corp.O1PCAL;

import net.model3.chrono.DateOnly;

public class FiscalMonth {

    final O1PCAL _o1pcal;
    final FiscalCalendar _calendar;
    final int _indexInCalendar;

    public FiscalMonth(FiscalCalendar calendar, O1PCAL o1pcal, int indexInCalendar) {
        super();
        _calendar = calendar;
        _o1pcal = o1pcal;
        _indexInCalendar = indexInCalendar;
    }

    public boolean isInPeriod(DateOnly dt) {
        return compare(dt) == 0;
    }

    /**
     * Steps back i positions in calendar order: a month at index 5 with i of 2 returns the month
     * at index 3.
     */
    public FiscalMonth subtract(int i) {
        return _calendar.getFiscalMonths().get(_indexInCalendar - i);
    }

    public DateOnly start() {
        return _o1pcal.startOfMonth.get();
    }

    public int getYear() {
        return _o1pcal.year.get();
    }

    public int getPeriod() {
        return _o1pcal.period.get();
    }

    public int asYearPeriod() {
        return _o1pcal.asYearPeriod();
    }

    public DateOnly end() {
        return _o1pcal.endOfMonth.get();
    }

    /**
     * Both bounds are inclusive, so a date equal to start() or end() returns 0 and counts as in
     * the period.
     */
    public int compare(DateOnly dt) {
        if (dt.lessThan(start())) {
            return -1;
        }
        if (dt.greaterThan(end())) {
            return 1;
        }
        return 0;
    }
}
