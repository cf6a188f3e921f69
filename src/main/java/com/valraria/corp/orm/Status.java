package com.valraria.corp.orm;

import net.java.dev.properties.annotations.Bean;
import net.java.dev.properties.container.BeanContainer;

@Bean( typeHandler = StatusHandler.class )
public enum Status
{
	/**
	 * The second argument decides isActive(); only Active counts as active.
	 */
	Active( "A", true ),
	/** deleted item, not visible in a view, but available in history */
	Deleted( "D", false ),
	/** hidden from user selection screen, e.g. an abandoned but still active batch */
	Hidden( "H", false ),
	Inactive( "I", false ),
	/** an item replaced by another, e.g. an employee transferred to another location */
	Superceded( "S", false );

	String	_databaseChar;
	boolean	_active;

	private Status( String databaseChar, boolean active )
	{
		_databaseChar = databaseChar;
		_active = active;
		// Binds each constant to the bean container as it is created.
		BeanContainer.bind( this );
	}

	public boolean isActive()
	{
		return _active;
	}

	public boolean isInactive()
	{
		return !_active;
	}

	public String getDatabaseChar()
	{
		return _databaseChar;
	}
}
