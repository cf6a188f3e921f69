package com.valraria.esb;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

import net.model3.collections.MapX;

/**
 * The server's event handlers, by the name each gives; an action id with no handler gets null, as from the
 * dummy factory.
 */
@Singleton
public class ServerEventHandlerFactory implements EventHandlerFactory {
  private final Map<String, EventHandler> _handlers = MapX.create();

  @Inject
  ServerEventHandlerFactory(RecordSynchEventHandler recordSynch) {
    // Keyed by getName(), so this handler is registered under "RECORD-SYNCH".
    _handlers.put(recordSynch.getName(), recordSynch);
  }

  @Override
  public EventHandler getEventHandler(String eventName) {
    // An unknown name gives null; callers must check for it.
    return _handlers.get(eventName);
  }
}
