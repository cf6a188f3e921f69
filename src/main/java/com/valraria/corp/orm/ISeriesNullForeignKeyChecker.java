/*
 * Decides whether the values of a foreign key mean that no row is referenced. A null value, a
 * blank string or a numeric zero in any part of the key counts as null, except for four types
 * whose keys are never treated as null. getNullValue gives the placeholder stored for a missing
 * key of each supported Java type, and any other type throws.
 */
package com.valraria.corp.orm;

import com.valraria.corp.AuthNetAuthentication;
import com.valraria.corp.Location;
import com.valraria.corp.rules.Rule;
import com.valraria.corp.rules.RuleSet;
import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

import net.java.dev.properties.jdbc.NullForeignKeyChecker;
import net.model3.lang.StringX;
import net.model3.util.BigDecimalX;

@Singleton
public class ISeriesNullForeignKeyChecker extends NullForeignKeyChecker
{
    public boolean isNull(Class<?> type, Object[] values)
    {
        // Keys of these four types are always treated as real references, even when their values
        // are null or blank.
        if(type.equals(RuleSet.class)  || type.equals(Rule.class)|| type.equals(AuthNetAuthentication.class) || type.equals(Location.class))
        {
            return false;
        }
        if(values == null)
        {
            return true;
        }
        // One null-like part makes the whole key null, e.g. values ["ABC", 0] return true.
        for (int i = 0; i < values.length; i++)
        {
            if(isValueNull(values[i]))
            {
                return true;
            }
        }
        return false;
    }
    
    boolean isValueNull(Object o)
    {
        if(o == null)
        {
            return true;
        }
        
        if(o instanceof String)
        {
            return StringX.isBlank(( String )o);
        }
        
        if(o instanceof Number)
        {
            Number n = (Number)o;
            // Compared through doubleValue, so Integer 0, Long 0 and BigDecimal 0.00 all count as
            // zero.
            return n.doubleValue() == 0D;
        }
        return false;
    }

    public Object getNullValue(Class<?> type)
    {
        if(type.equals(String.class))
        {
            return "";
        }
        else if(type.equals(Integer.class))
        {
            return 0;
        }
        else if(type.equals(Long.class))
        {
            return 0;
        }
        else if(type.equals(BigDecimal.class))
        {
            return BigDecimalX.ZERO;
        }
        else if(type.equals(BigInteger.class))
        {
            return new BigInteger("0");
        }
        else if(type.equals(java.sql.Date.class))
        {
            Calendar cal = Calendar.getInstance();
            // January 1 of year 1 at midnight; Calendar months start at 0.
            cal.clear();
            cal.set(Calendar.YEAR, 1);
            cal.set(Calendar.MONTH, Calendar.JANUARY);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            return new java.sql.Date(cal.getTimeInMillis());
        }

        // Key types not listed above have no placeholder and fail here.
        throw new RuntimeException("don't know how to handle "+type.getName());
    }
}
