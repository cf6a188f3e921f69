/*
 * Starts the ESB background work in a fixed order. It first resets events left in status 'P', then
 * starts the data-queue reader threads, then submits two jobs that reschedule themselves. One job
 * loads events saved as files in the data queue event directory every five minutes. The other
 * reprocesses Retry events from the enterprise database every thirty seconds. Both jobs close the
 * current session before each run and pass events to ServiceBus.process.
 */
package com.valraria.esb;

import com.valraria.esb.dataqueue.DataQueueReaderManager;
import com.valraria.esb.synch.routing.EndPointTemplate;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;

import java.util.List;

import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.UpdateQuery;
import net.model3.lang.ThreadScheduler;
import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.File;

public class ServiceBusStarter {
  private static final Log logger = LogHelper.getLog();

  @Inject private ServerAppConfig _config;
  @Inject private DataQueueReaderManager _dataQueueReaderManager; // start reading data q reader threads
  @Inject private ServiceBus _serviceBus;
  @Inject private ThreadScheduler _jobScheduler;

  public void start() {
    // Runs first, before readers and jobs can begin processing events.
    startStuckEvents();
    _dataQueueReaderManager.start();
    scheduleReadingSavedToDiskDataQueueRecords();
    scheduleReadingRetryRecordsFromEnterpriseDatabase();
  }

  private void startStuckEvents() {
    // Skips events that ServiceBus is processing in this instance right now.
    for (EsbEvent esbEvent : EsbEvent.select("e6sts = 'P'")) {
      if (_serviceBus.isProcessing(esbEvent)) {
        continue;
      }

      // The E6STS = 'P' condition leaves a row alone if its status has already changed. Otherwise
      // the row becomes 'R' and its retry count goes up by one. A count of rows other than 1 is
      // only logged.
      UpdateQuery query = new UpdateQuery("update espesb set E6STS = 'R', E6RTRY = E6RTRY+1 where E6EID = " + esbEvent.id.get()
          + " and E6STS = 'P'", CurrentSession.get().getConnection());
      query.execute();
      int rowsChanged = query.getNumberOfRowsUpdated();
      if (rowsChanged == 1) {
        logger.debug("changed status from {} to {} for event = {}", EsbEventStatus.Processing, EsbEventStatus.Retry, esbEvent.id.get());
      }
      else {
        logger
            .debug(
                "update status query expected 1 row to change but {} rows were changed. Unexpected results while changing status from {} to {} for event = {}",
                rowsChanged, EsbEventStatus.Processing, EsbEventStatus.Retry, esbEvent.id.get());
      }
      // Commits each event's reset on its own.
      CurrentSession.get().commit();
    }
  }

  EsbEvent createServiceBusEvent(EndPointTemplate target, String action, String format) {
    EsbEvent event = new EsbEvent(target, action, format);
    // The id is assigned before the insert, and the commit makes the row visible to other
    // sessions.
    event.setId();
    CurrentSession.get().insert(event);
    CurrentSession.get().commit();
    return event;
  }

  private void scheduleReadingSavedToDiskDataQueueRecords() {
    final TimeDuration waitBetweenRuns = new TimeDuration("5 minutes");

    Runnable refresh = new Runnable() {
      public void run() {
        try {
          // Closing the session makes each run start with a fresh session.
          CurrentSession.get().close();
          List<File> dqFiles = _config.getDataQueueEventDirectory().files();
          for (File dqFile : dqFiles) {
            try {
              // The event is stored as Retry and committed before its file is deleted. If loading
              // or inserting fails, the file stays and is tried again on the next run.
              EsbEvent event = EsbEvent.loadFromDisk(dqFile);
              event.setId();
              event.status.set(EsbEventStatus.Retry);
              CurrentSession.get().insert(event);
              CurrentSession.get().commit();
              dqFile.delete();
              _serviceBus.process(event);
            }
            catch (Exception e) {
              logger.error("error processing saved esb event {}", dqFile.getName(), e);
            }
          }
        }
        catch (Exception e) {
          logger.error("error processing saved dq records", e);
          return;
        }
        finally {
          // The finally block also runs after the catch's return, so an error delays the next run
          // but never ends the loop.
          _jobScheduler.schedule("loadDatabaseFromSavedDqRecords", waitBetweenRuns, this);
        }
      }

    };
    _jobScheduler.submit("loadDatabaseFromSavedDqRecords", refresh);
  }

  private void scheduleReadingRetryRecordsFromEnterpriseDatabase() {
    final TimeDuration waitBetweenRuns = new TimeDuration("30 seconds");
    final Runnable runRetryEvents = new Runnable() {
      public void run() {
        try {
          CurrentSession.get().close();
          List<EsbEvent> records = (List) EsbEvent.select("E6STS = ?", EsbEventStatus.Retry.getStatusCode()).getResults();
          for (EsbEvent esbEvent : records) {
            try {
              // Incremented before processing, so an event that starts at zero and keeps failing
              // is marked Failed on the run where its count reaches five.
              esbEvent.retryCount.set(esbEvent.retryCount.get() + 1);
              _serviceBus.process(esbEvent);
            }
            catch (Exception e) {
              logger.error("error procesing {}", esbEvent, e);
            }
          }
        }
        catch (Exception e) {
          logger.error("error processing ent db dq event records", e);
          return;
        }
        finally {
          // Rescheduled in finally, like the saved-file job, so a failed query still leads to
          // another run thirty seconds later.
          _jobScheduler.schedule("esbRunRetryEvents", waitBetweenRuns, this);
        }
      }
    };
    _jobScheduler.submit("esbRunRetryEvents", runRetryEvents);
  }

}
