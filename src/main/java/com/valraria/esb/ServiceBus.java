/*
 * Runs ESB events. process fills in missing database ids, then runs the event's handler inside a
 * superuser transaction. While it runs, the event id is kept in a synchronized set, so
 * ServiceBusStarter can tell through isProcessing that the event is live. A failure sets the
 * status to Retry, or to Failed once retryCount is over four, instead of passing the exception on.
 * The two createRecordSynchEvent overloads build RECORD-SYNCH events for a patient file or a scan
 * batch, and they write those events through one lazily created enterprise DataQueueReader.
 */
package com.valraria.esb;

import com.valraria.core.transaction.AhsTransactionManager;
import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.esb.dataqueue.DataQueueReader;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import edu.emory.mathcs.backport.java.util.Collections;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

import org.apache.log4j.NDC;

@Singleton
public class ServiceBus {
  private static final Log logger = LogHelper.getLog();

  @Inject EventHandlerFactory _actionFactory;
  @Inject Injector _injector;
  @Inject UserContext _userContext;
  @Inject AhsTransactionManager _transactionManager;
  @Inject ServerAppConfig _serverConfig;

  private DataQueueReader _dataQueue;
  /**
   * Synchronized so that concurrent process calls and isProcessing calls can share it.
   */
  private Set<Long> _inProcessEvents = Collections.synchronizedSet(new HashSet<Long>());

  /**
   * Applies only to RECORD-SYNCH events in format ESPSCNPH or ESPSCNB. A blank source id becomes
   * the enterprise database. A blank target id is filled from the company's database only when the
   * source template's database is the enterprise one.
   */
  void doDatabaseIdHackFix(EsbEvent event) {
    if (event.actionId.get().equals("RECORD-SYNCH") && (event.formatId.get().equals("ESPSCNPH") || event.formatId.get().equals("ESPSCNB"))) {
      if (StringX.isBlank(event.fromDatabaseId.get())) {
        event.fromDatabaseId.set(Database.getEnterpriseDatabase().id.get());
      }
      if (StringX.isBlank(event.toDatabaseId.get())) {
        if (event.getFromTemplate().getDatabase().isEnterprise()) {
          event.toDatabaseId.set(event.getCompany().database.get().id.get());
        }
      }
    }

  }

  public void process(final EsbEvent event) {
    // Runs before the transaction, so merge and processImpl already see the filled-in ids.
    doDatabaseIdHackFix(event);
    logger.debug("processing event {}  {}", event.id.get(), event.actionId.get());
    final long eventId = event.id.get();
    _transactionManager.runWithSuperUser(new Callable<Void>() {
      public Void call() throws Exception {
        try {
          // Tags log lines with the event id until the finally block pops it.
          NDC.push("esb=" + event.id.get());
          _inProcessEvents.add(eventId);
          event.addStandardRuntimeParms(_serverConfig.getDatabaseConfig().getUser());
          // Merges the event into the current session so the status changes below apply to the
          // session's copy.
          CurrentSession.get().merge(event);
          event.unpackParameters();
          processImpl(event);
          return null;
        }
        catch (Exception e) {
          // For example, retryCount 4 gives Retry and retryCount 5 gives Failed; the retry job
          // increments the count before each call.
          if (event.retryCount.get() > 4) {
            event.status.set(EsbEventStatus.Failed);
          }
          else {
            event.status.set(EsbEventStatus.Retry);
          }
          logger.error("error processing event {}", event, e);
          // The exception is logged and swallowed, so the transaction manager sees a normal
          // return.
          return null;
        }
        finally {
          _inProcessEvents.remove(eventId);
          // Clears the thread's current event set in processImpl, even on failure.
          EsbEvent.set(null);
          NDC.pop();
        }
      }
    });
  }

  public boolean isProcessing(EsbEvent event) {
    return _inProcessEvents.contains(event.id.get());
  }

  private void processImpl(EsbEvent event) {
    logger.debug("starting event\n  {}", event);
    // Events from a database whose esbEnabled is false are marked Disabled and their handler is
    // never run.
    boolean sourceDatabaseEnabled = event.getFromTemplate().getDatabase().esbEnabled.get();
    if (!sourceDatabaseEnabled) {
      event.status.set(EsbEventStatus.Disabled);
      logger.warn("ignoring events sourced from a disabled database event={}", event);
      return;
    }
    event.status.set(EsbEventStatus.Processing);
    // The Processing status is committed before the handler runs, so it is stored while the work
    // is under way; startStuckEvents looks for such rows.
    CurrentSession.get().commit();
    EsbEvent.set(event);
    // One clock reading feeds all three properties, so the timestamp, date and time agree.
    long currentTimeMillis = System.currentTimeMillis();
    event.getProperties().put("nowTimestamp", new Timestamp(currentTimeMillis));
    event.getProperties().put("nowDate", new Date(currentTimeMillis));
    event.getProperties().put("nowTime", new Time(currentTimeMillis));
    _actionFactory.getEventHandler(event.actionId.get()).processEvent(event);
    // INTERFACE_IMPORT events get the text-file import as an extra step after the regular handler.
    if (event.formatId.get().equals("INTERFACE_IMPORT")) {
      HarleyInterfaceImportTextFileProcessor harley = _injector.getInstance(HarleyInterfaceImportTextFileProcessor.class);
      harley.process(event);
    }
    // Reached only if the handler and import did not throw; a throw goes to the catch in process.
    event.status.set(EsbEventStatus.Success);
    logger.debug("successful event completion - {}", event);
  }

  public void createRecordSynchEvent(PatientFile file) {
    Division div = file.batch.get().location.get().division.get();

    EsbEvent event = new EsbEvent();
    event.actionId.set("RECORD-SYNCH");
    event.formatId.set("ESPSCNPH");
    event.formatVersion.set(1);
    event.fromDatabaseId.set(Database.getEnterpriseDatabase().id.get());
    event.toDatabaseId.set(div.company.get().database.get().id.get());
    event.companyId.set(div.company.get().id.get());
    event.divisionId.set(div.id.get());
    // The id is passed as a BigDecimal; HarleyInterfaceImportTextFileProcessor reads scanBatchId
    // back the same way.
    event.addDataQueueParameter("patientFileId", new BigDecimal(file.id.get()));
    getDataQueue().writeDataQueueRecord(event);
  }

  /**
   * Lazily created, once: concurrent first calls wait for the one reader.
   */
  public synchronized DataQueueReader getDataQueue() {
    if (_dataQueue == null) {
      Database ent = Database.getEnterpriseDatabase();
      _dataQueue = new DataQueueReader(ent);
    }
    return _dataQueue;
  }

  /**
   * Unlike the patient file variant, this one sets the company and division through setDivision.
   */
  public void createRecordSynchEvent(ScanBatch batch) {
    EsbEvent event = new EsbEvent();
    event.actionId.set("RECORD-SYNCH");
    event.formatId.set("ESPSCNB");
    event.formatVersion.set(1);
    event.fromDatabaseId.set(Database.getEnterpriseDatabase().id.get());
    event.toDatabaseId.set(batch.location.get().division.get().company.get().database.get().id.get());
    event.setDivision(batch.location.get().division.get());
    event.addDataQueueParameter("scanBatchId", new BigDecimal(batch.id.get()));
    getDataQueue().writeDataQueueRecord(event);
  }

}
