package com.valraria.corp.orm;

import java.sql.Types;

import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;

/**
 * A yes (Y), no (N) flag - if the property value is TRUE it is "Y", otherwise it is "N"
 */
public class YesNoFlagHandler extends ObjectToStringHandler< Boolean >
{
	@Override
	public void activated()
	{
		// Forces a one-character CHAR column before the parent activation runs.
		getOrmContext().setLength( 1 );
		getOrmContext().setSqlType( Types.CHAR );
		super.activated();
	}

	public boolean canHandleType( Class< ? > type )
	{
		return Status.class.equals( type );
	}

	@Override
	public String convertObjectToString( Boolean pojo )
	{
		// Null and false are both written as "N".
		if ( pojo == null || !pojo )
			return "N";
		return "Y";
	}

	@Override
	public Boolean convertStringToObject( String text )
	{
		if ( text == null )
			return Boolean.FALSE;
		// "1" is also read as true; NULL and any other value read as false.
		if ( text.equalsIgnoreCase( "Y" ) || text.equalsIgnoreCase( "1" ) )
			return Boolean.TRUE;
		return Boolean.FALSE;
	}
}
