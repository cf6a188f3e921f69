/*
 * Takes the synchronizations listed under the event's format id and skips any tied to a different
 * routing. For each remaining one, it builds a SynchEvent from the event, runs one TableSynch per
 * route of that SynchEvent, and resets SynchEvent afterwards.
 */
package com.valraria.esb;

import com.valraria.esb.synch.SynchEvent;
import com.valraria.esb.synch.Synchronization;
import com.valraria.esb.synch.TableSynch;
import com.valraria.esb.synch.routing.Route;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.model3.logging.Log;
import net.model3.logging.LogHelper;

/**
 * RECORD-SYNCH: for each synchronization configured under the event's format id whose routing is the event's,
 * runs a TableSynch on every route of that synchronization.
 */
@Singleton
public class RecordSynchEventHandler extends EventHandler {
  private static final Log logger = LogHelper.getLog();

  @Inject EsbConfiguration _configuration;

  @Override
  public String getName() {
    return "RECORD-SYNCH";
  }

  @Override
  public void processEvent(EsbEvent event) {
    List<Synchronization> synchronizations = _configuration.synchronizationsByFormatId.get(event.formatId.get());
    // A format id with no entry only logs a warning, and the event is dropped without an
    // exception.
    if (synchronizations == null) {
      logger.warn("no synchronization configured for format {}", event.formatId.get());
      return;
    }
    for (Synchronization synchronization : synchronizations) {
      // A null routing matches every event; otherwise the routings are compared with !=.
      if (synchronization.getRouting() != null && synchronization.getRouting() != event.getRouting()) {
        continue;
      }
      SynchEvent synchEvent = SynchEvent.set(event, synchronization);
      try {
        for (Route route : synchEvent.getRoutes()) {
          new TableSynch(synchEvent, route).run();
        }
      } finally {
        // Runs even when a TableSynch throws, so each set is paired with a reset before the next
        // synchronization or the exception leaves.
        SynchEvent.reset();
      }
    }
  }
}
