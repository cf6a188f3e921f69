/*
 * Converts Status to and from its one-letter database code, using a lookup map that each handler
 * builds in its constructor.
 */
package com.valraria.corp.orm;

import java.util.Map;

import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;
import net.model3.collections.MapX;

/**
 * Handles and maps status flags (A,D,H,I,S in either case); empty, blank and unknown strings translate to the Active
 * status
 */
public class StatusHandler extends ObjectToStringHandler< Status >
{
	Map< String, Status > _statusMap = MapX.create();

	/**
	 * Default constructor
	 */
	public StatusHandler()
	{
		for ( Status status : Status.values() )
		{
			// Both cases are registered, so "d" and "D" each load as Deleted.
			_statusMap.put( status.getDatabaseChar().toUpperCase(), status );
			_statusMap.put( status.getDatabaseChar().toLowerCase(), status );
		}
		// Empty and single-blank columns read as Active.
		_statusMap.put( "", Status.Active );
		_statusMap.put( " ", Status.Active );
	}

	public boolean canHandleType( Class< ? > type )
	{
		return Status.class.equals( type );
	}

	@Override
	public String convertObjectToString( Status status )
	{
		if ( status == null )
			return null;
		return status.getDatabaseChar();
	}

	@Override
	public Status convertStringToObject( String statusChars )
	{
		Status status = _statusMap.get( statusChars );
		// Any other string, such as "X" or two blanks, also falls back to Active.
		if ( status == null )
		{
			status = Status.Active;
		}
		return status;
	}
}
