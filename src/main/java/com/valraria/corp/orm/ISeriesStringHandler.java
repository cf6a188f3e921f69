/*
 * Binds String bean properties to a VARCHAR column and replaces null with an empty string in both
 * directions. Writes cut any value longer than the column's declared length and log a warning.
 * Reads strip trailing blanks. The length is read once from the column definition and cached in
 * _length; activation resolves it early, and the write path resolves it again if it is still
 * unset.
 */
package com.valraria.corp.orm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;
import net.java.dev.properties.jdbc.handlers.SingleColumnHandler;
import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

/**
 * Handler for strings. Automatically uses the @Column length to truncate strings if longer than the definition.
 */
public class ISeriesStringHandler extends SingleColumnHandler< String >
{
	private static final Log logger = LogHelper.getLog();

	/**
	 * Stays null until a property context exists. After that it holds the column length, or
	 * Integer.MAX_VALUE when none is declared.
	 */
	private Integer          _length = null;

	@Override
	public void activated()
	{
		super.activated();
		getLength();
	}

	public Integer getSqlTypeAsInteger()
	{
		return Types.VARCHAR;
	}

	public boolean canHandleType( Class< ? > type )
	{
		return type.equals( String.class );
	}

	Integer getLength()
	{
		if ( getPropertyContext() != null && _length == null )
		{
			if ( getColumn().getLength() != null )
			{
				_length = getColumn().getLength().intValue();
			}
			if ( _length == null )
			{
				logger.warn( "no lengthconstraint on {}.{}", getParentBeanContext().getType().getName(),
						getPropertyContext().getName() );
				// With no declared length the limit becomes Integer.MAX_VALUE, so values are never
				// truncated on write.
				_length = Integer.MAX_VALUE;
			}
		}
		return _length;
	}

	protected boolean autoHandleNulls()
	{
		return false;
	}

	@Override
	public void mapColumnValueToPreparedStatement( String value, PreparedStatement statement, int parameterIndex )
			throws SQLException
	{
		if ( value == null )
		{
			value = "";
		}
		getLength();
		// For a column of length 10, "ABCDEFGHIJKL" (12 characters) is stored as "ABCDEFGHIJ".
		if ( _length != null && value.length() > getLength().intValue() )
		{
			logger.warn( "truncating property {} from '{}' to length {}", getPropertyContext().getQualifiedName(), value,
					getLength() );
			value = value.substring( 0, getLength().intValue() );
		}
		statement.setString( parameterIndex, value );
	}

	@Override
	public Object getColumnValue( Object bean, int parameterIndex )
	{
		String value = ( String ) super.getColumnValue( bean, parameterIndex );
		if ( value == null )
		{
			value = "";
		}
		return value;
	}

	public void loadProperty( WProperty< String > prop, ResultSet rs, int parameterIndex ) throws SQLException
	{
		String value = rs.getString( parameterIndex );
		if ( value != null )
		{
			// Trailing blanks are removed, so "ABC   " loads as "ABC".
			value = StringX.trimRight( value );
		}
		else
		{
			value = "";
		}
		prop.set( value );
	}

}
