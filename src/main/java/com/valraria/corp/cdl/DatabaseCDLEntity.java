/*
 * A CDLEntity for a whole database: its ids are blank, its database comes from the constructor,
 * and its name is "DB:" followed by the database id.
 */
package com.valraria.corp.cdl;

import com.valraria.corp.Database;

public class DatabaseCDLEntity extends CDLEntity
{
	private static final long serialVersionUID = 5321338762334785495L;

	Database _database;


	public DatabaseCDLEntity(Database sqlDatabase)
	{
		// Blank ids make isRoot true, so getParent returns null here.
		super("", "", "");
		_database = sqlDatabase;
	}


	/**
	 * @return this entity's sql database.
	 */
	public Database getDatabase()
	{
		return _database;
	}


	public boolean isDatabaseLevel()
	{
		return true;
	}


	public String toString()
	{
		return super.toString();
	}


	public String getEntityName()
	{
		return "DB:" + _database.id.get();
	}

}
