/*
 * Keeps a String property limited to "Y", "N" or "A" in a one-character CHAR column, and maps
 * every other value to "N".
 */
package com.valraria.corp.orm;

import java.sql.Types;

import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;

/**
 * A yes (Y), no (N), always (A) flag - any other value, including NULL, is handled as NO
 */
public class YesNoAlwaysFlagHandler extends ObjectToStringHandler< String >
{
	@Override
	public void activated()
	{
		// Length and SQL type are set before super.activated(), so they are already in place when
		// the superclass activation runs.
		getOrmContext().setLength( 1 );
		getOrmContext().setSqlType( Types.CHAR );
		super.activated();
	}

	public boolean canHandleType( Class< ? > type )
	{
		return String.class.equals( type );
	}

	@Override
	public String convertObjectToString( String pojo )
	{
		// Writes compare case-sensitively, so "y" is stored as "N".
		if ( pojo != null && ( pojo.equals( "Y" ) || pojo.equals( "N" ) || pojo.equals( "A" ) ) )
			return pojo;
		return "N";
	}

	@Override
	public String convertStringToObject( String text )
	{
		if ( text != null )
		{
			// Reads uppercase the text first, so a stored "y" loads as "Y".
			text = text.toUpperCase();
			if ( text.equals( "Y" ) || text.equals( "N" ) || text.equals( "A" ) )
				return text;
		}
		return "N";
	}
}
