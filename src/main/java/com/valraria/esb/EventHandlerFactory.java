/*
 * Looks up handlers by event name; Guice uses DummyEventHandlerFactory unless another binding is
 * configured.
 */
package com.valraria.esb;

import com.google.inject.ImplementedBy;

@ImplementedBy(DummyEventHandlerFactory.class)
public interface EventHandlerFactory {

	public EventHandler getEventHandler(String eventName);
	
}
