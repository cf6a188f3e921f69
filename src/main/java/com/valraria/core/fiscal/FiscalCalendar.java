/*
 * Maps dates to fiscal months loaded from O1PCAL rows for division CORP, sorted by oayy then oapd.
 * Each FiscalMonth is given its position in the list so it can step back through the calendar. The
 * list is built on first use and cached for the life of the singleton.
 */
package com.valraria.core.fiscal;

import com.valraria.corp.O1PCAL;
import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.util.List;

import net.model3.chrono.DateOnly;
import net.model3.chrono.Month;
import net.model3.collections.ListX;

@Singleton
public class FiscalCalendar {
    List<FiscalMonth> _fiscalMonths;

    /**
     * Expects digits in yyyymmdd form: 20240315 splits into 2024, 3 and 15; substring(6) takes the
     * rest as the day.
     */
    public FiscalMonth getFiscalMonth(BigDecimal parameterDate) {
        String parmDate = parameterDate.toString();
        int yyyy = Integer.parseInt(parmDate.substring(0, 4));
        int mm = Integer.parseInt(parmDate.substring(4, 6));
        int dd = Integer.parseInt(parmDate.substring(6));
        DateOnly dt = new DateOnly(yyyy, Month.fromNumber(mm), dd);
        return getFiscalMonth(dt);
    }

    /**
     * Scans in calendar order and returns the first month whose inclusive start-to-end range holds
     * the date; it throws when none does.
     */
    public FiscalMonth getFiscalMonth(DateOnly dt) {
        for (FiscalMonth fm : getFiscalMonths()) {
            if (fm.isInPeriod(dt)) {
                return fm;
            }
        }
        throw new RuntimeException("no fiscal month found for " + dt);
    }

    public List<FiscalMonth> getFiscalMonths() {
        if (_fiscalMonths == null) {
            List<FiscalMonth> fiscalMonths = ListX.create();
            int i = 0;
            for (O1PCAL p : O1PCAL.select("oadiv = 'CORP' ORDER BY oayy, oapd")) {
                // i must equal the list position, because FiscalMonth.subtract looks up neighbours
                // by this index.
                fiscalMonths.add(new FiscalMonth(this, p, i++));
            }

            _fiscalMonths = fiscalMonths;
        }
        return _fiscalMonths;
    }




}
