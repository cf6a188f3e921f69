/*
 * Stores a Rotation as its whole number of degrees in a three-digit DECIMAL column. On load it
 * turns the stored number back into the Rotation constant with the same degree count.
 */
package com.valraria.corp.orm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;
import net.java.dev.properties.jdbc.handlers.ColumnContext;
import net.java.dev.properties.jdbc.handlers.SingleColumnHandler;
import net.model3.imaging.Rotation;

public class RotationHandler extends SingleColumnHandler< Rotation >
{
	public boolean canHandleType( Class< ? > t )
	{
		return Rotation.class.equals( t );
	}

	public Integer getSqlTypeAsInteger()
	{
		return Types.DECIMAL;
	}

	@Override
	public void setColumn( ColumnContext ctx )
	{
		// Forces the column to 3 digits and no decimals before the superclass stores the context,
		// whatever the annotation says; 270 fits, but 1000 would not.
		ctx.setLength( 3L );
		ctx.setDecimals( 0 );
		super.setColumn( ctx );
	}

	@Override
	public void mapColumnValueToPreparedStatement( Rotation value, PreparedStatement stmt, int parameterIndex )
			throws SQLException
	{
		stmt.setInt( parameterIndex, value.getDegrees() );
	}

	public void loadProperty( WProperty< Rotation > prop, ResultSet rs, int parameterIndex ) throws SQLException
	{
		// JDBC getInt returns 0 for SQL NULL, so a NULL column is looked up as 0 degrees. A value
		// that matches no constant throws.
		int degrees = rs.getInt( parameterIndex );
		for ( Rotation rotation : Rotation.values() )
		{
			if ( rotation.getDegrees() == degrees )
			{
				prop.set( rotation );
				return;
			}
		}
		throw new RuntimeException( "no rotation for degrees of " + degrees );
	}

}
