/*
 * Maps a nullable Boolean to "Y", "N" or a single blank, and back again.
 */
package com.valraria.corp.orm;

import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;
import net.model3.lang.StringX;

/**
 * DB2 (Y,N,NULL) to boolean+null
 */
public class YesNoBooleanHandler extends ObjectToStringHandler< Boolean >
{
	public boolean canHandleType( Class< ? > type )
	{
		// Reports that it handles no property type at all.
		return false;
	}

	@Override
	public String convertObjectToString( Boolean pojo )
	{
		// Null is written as one blank, which the blank check on read turns back into null, so
		// null survives a round trip.
		if ( pojo == null )
			return " ";
		if ( pojo )
			return "Y";
		return "N";
	}

	@Override
	public Boolean convertStringToObject( String text )
	{
		if ( StringX.isBlank( text ) )
			return null;
		if ( text.equalsIgnoreCase( "Y" ) )
			return Boolean.TRUE;
		if ( text.equalsIgnoreCase( "N" ) )
			return Boolean.FALSE;
		// Any non-blank value other than Y or N, in either case, throws.
		throw new RuntimeException( "unsupported flag " + text );
	}
}
