/*
 * Base type for code that handles one kind of event, identified by its name.
 */
package com.valraria.esb;

public abstract class EventHandler {

	public abstract String getName();

	public abstract void processEvent(EsbEvent event);

}
