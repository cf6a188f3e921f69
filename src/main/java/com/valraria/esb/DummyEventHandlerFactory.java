package com.valraria.esb;

/**
* An EventHandlerFactory that always returns null.
*/
public class DummyEventHandlerFactory implements EventHandlerFactory {
  /**
   * return null. it's dummy.
   */
  @Override
  public EventHandler getEventHandler(String id) {
    // Callers receive no handler for any id.
    return null;
  }
}
