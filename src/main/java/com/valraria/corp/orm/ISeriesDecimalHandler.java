/*
 * Maps Long properties to a BIGINT column, with automatic null handling turned off. Null becomes 0
 * both when a statement parameter is bound and when a column value is taken from a bean. Reads use
 * getLong, which returns 0 for SQL NULL, so properties loaded here never receive null.
 */
package com.valraria.corp.orm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;
import net.java.dev.properties.jdbc.handlers.SingleColumnHandler;

public class ISeriesDecimalHandler extends SingleColumnHandler<Long>
{
    public boolean canHandleType(Class<?> type)
    {
        return type.equals(Long.class);
    }

    @Override
    protected boolean autoHandleNulls()
    {
        return false;
    }
    
    @Override
    public void mapColumnValueToPreparedStatement(Long value, PreparedStatement ps, int offset) throws SQLException
    {
        if(value == null)
        {
            value  = 0L;
        }
        ps.setLong(offset, value);
    }

    @Override
    public Object getColumnValue(Object bean, int offset)
    {
        // The column value taken from the bean gets the same null-to-zero rule as statement
        // binding.
        Long l = (Long)super.getColumnValue(bean, offset);
        if(l == null)
        {
            l = 0L;
        }
        return l;
    }
    
    public void loadProperty(WProperty<Long> p, ResultSet rs, int offset) throws SQLException
    {
        p.set(rs.getLong(offset));
    }

    @Override
    public Integer getSqlTypeAsInteger()
    {
        return Types.BIGINT;
    }
}
