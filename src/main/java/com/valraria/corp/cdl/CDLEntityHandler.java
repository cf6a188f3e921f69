package com.valraria.corp.cdl;

import java.sql.Types;

import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;

/**
 * CDL Entities are stored as a 16-width char column.
 */
public class CDLEntityHandler extends ObjectToStringHandler<CDLEntity>
{
	public void activated()
	{
		// Length and type must be set before super.activated() registers the column.
		getOrmContext().setLength(16);
		getOrmContext().setSqlType(Types.CHAR);
		super.activated();
	}
}
