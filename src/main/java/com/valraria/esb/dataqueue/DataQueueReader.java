/*
 * Runs a background thread that waits on one iSeries data queue for a database, turns each entry
 * into an EsbEvent, saves it and passes it to the service bus; events can also be written back
 * onto the same queue. checkAndUpdateStatus pings the host and calls start or stop to match
 * reachability. start requires status Down and launches a thread running readDataQueue, whose
 * finally resets status to Down so a later check can start it again. Status moves from Down to
 * Reading, then Processing and back, while _stop and _statusChangeLock let stop interrupt a thread
 * only while it waits on a read. Reads and writes share one AS400 connection and DataQueue, and
 * connect always drops any previous connection first.
 */
package com.valraria.esb.dataqueue;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.ISeries;
import com.valraria.esb.EsbEvent;
import com.valraria.esb.ServiceBus;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.util.EbcdicHelper;
import com.google.inject.Inject;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.IllegalObjectTypeException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.QSYSObjectPathName;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Set;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.util.DateX;

@SuppressWarnings("WeakerAccess")
public class DataQueueReader {
    private static final Log logger = LogHelper.getLog();

    /**
     * Versions are BigDecimal because the first three bytes of each entry are decoded as a zoned
     * decimal with no fraction digits, which these constants match under equals.
     */
    static BigDecimal Version_0 = new BigDecimal("0");
    static BigDecimal Version_1 = new BigDecimal("1");
    static BigDecimal Version_2 = new BigDecimal("2");

    private static final TimeDuration PING_TIMEOUT = new TimeDuration("1 second");
    private static final int PING_RETRY_COUNT = 3;
    private static final TimeDuration DQ_READ_TIMEOUT = new TimeDuration("2 seconds");
    /**
     * Five read timeouts: 2000 ms × 5 = 10 seconds, the limit isStuckOnRead checks.
     */
    private static final TimeDuration DQ_READ_STUCK = new TimeDuration(DQ_READ_TIMEOUT.inMilliseconds() * 5);

    @Inject
    private ServiceBus _serviceBus;
    /**
     * Filled by its initializer before the constructor body, which reads the queue name from it
     * before injection runs.
     */
    private ServerAppConfig _config = DependencyInjector.get().getInstance(ServerAppConfig.class);

    private Database _database;
    private ISeries _iSeries;
    /**
     * Company ids checked by isAuthorizedCompanyAndDivision; stays empty for an enterprise
     * database, which passes every check anyway.
     */
    private Set<String> _authorizedCompanies = SetX.create();
    private AS400 _as400;
    private DataQueue _dataQueue;
    private Thread _thread;
    private DataQueueStatus _status = DataQueueStatus.Down;
    private Object _statusChangeLock = new Object();
    /**
     * Volatile because stop sets it on the caller's thread while the reader thread polls it after
     * each read.
     */
    private volatile boolean _stop = false;
    /**
     * Non-null only while a read call is pending; the reader thread clears it concurrently, so
     * isStuckOnRead copies it first.
     */
    private DateX _readStart;
    private final String queueName;

    @SuppressWarnings("unused")
    public DataQueueReader(Database database) {
        queueName = _config.getEsbConfig().getDataQueueName();

        DependencyInjector.inject(this);

        _database = database;
        _iSeries = _database.iSeries.get();
        if (!database.isEnterprise()) {
            for (Company company : _database.companies) {
                _authorizedCompanies.add(company.id.get());
            }
        }
    }

    /**
     * The status is read once. If the host is unreachable and the reader is running with no stop
     * pending, it is stopped. If the host is reachable and the reader is not running, it is
     * started. Otherwise nothing changes.
     */
    public void checkAndUpdateStatus() {
        logger.trace("checking status for {}", getDatabaseId());
        DataQueueStatus status = _status;
        boolean reachable = ping();
        if (!reachable) {
            if (status.isRunning() && !_stop) stop();
            return;
        }
        if (!status.isRunning()) start();
    }

    public boolean ping() {
        // The host counts as reachable if any of the three pings succeeds, each waiting up to one
        // second.
        AS400JPing ping = new AS400JPing(_iSeries.ipAddress.get(), PING_RETRY_COUNT);
        ping.setTimeout(PING_TIMEOUT.inMilliseconds());
        boolean reachable = false;
        for (int i = 0; i < PING_RETRY_COUNT; i++) {
            if (ping.ping()) reachable = true;
        }
        return reachable;
    }

    public String getDatabaseId() {
        return _database.id.get();
    }

    private String getLibrary() {
        return _database.library.get();
    }

    private String getIpAddress() {
        return _iSeries.ipAddress.get();
    }

    private String getUser() {
        return _iSeries.user.get();
    }

    private String getPassword() {
        return _iSeries.password.get();
    }

    /**
     * Throws unless Down. _stop is cleared and status set to Reading before the thread exists, so
     * isRunning is already true when this returns.
     */
    public void start() {
        if (_status != DataQueueStatus.Down) {
            throw new RuntimeException(getDatabaseId() + " is not Down trying to start a reader that is not down");
        }
        _stop = false;
        setStatus(DataQueueStatus.Reading);

        _thread = new Thread() {
            public void run() {
                setName("dqreader-db" + getDatabaseId() + "-th" + this.getId());
                // Any throwable escaping the loop, including the RuntimeExceptions it wraps, is
                // logged and ends the thread; readDataQueue's finally has already set status to
                // Down.
                try {
                    readDataQueue();
                } catch (Throwable e) {
                    logger.fatal("fatal error reading data queue for {}", getDatabaseId(), e);
                }
            }
        };
        _thread.start();
        logger.debug("data queue listening thread start for {}", getDatabaseId());
    }

    public void stop() {
        stop(false);
    }

    public boolean isRunning() {
        return (_status != DataQueueStatus.Down);
    }

    /**
     * _stop makes the loop exit after its current read. The interrupt is sent under the lock that
     * guards the switch to Processing, so it can break a pending read but never a thread already
     * handling an entry.
     */
    public void stop(boolean waitForThread) {
        if (_status == DataQueueStatus.Down) {
            throw new RuntimeException(getDatabaseId() + " is already down. Trying to stop a reader that is aleady down.");
        }

        logger.debug("stopping data queue listening thread for {}", getDatabaseId());
        if (_status.isRunning()) _stop = true;
        synchronized (_statusChangeLock) {
            if (_status == DataQueueStatus.Reading) {
                try {
                    _thread.interrupt();
                } catch (Exception e) {
                    // DO NOTHING THIS EXPECTED
                }
            }
        }
        if (waitForThread) {
            // With waitForThread, keeps interrupting until the thread leaves Processing or dies.
            while (_status.isProcessing() && _thread.isAlive()) {
                try {
                    _thread.interrupt();
                } catch (Exception e) {
                    logger.warn("this happened while interupting a thread. it is highly likely it can be " +
                            "ignored and is being logged here only for educational purposes.", e);
                }
            }
        }

        logger.debug("stopped data queue listening thread for {}", getDatabaseId());
    }

    /**
     * Connects lazily, then tries the write up to three times, reconnecting after each failed
     * attempt.
     */
    public void writeDataQueueRecord(EsbEvent event) {
        if (_dataQueue == null) connect();

        for (int attemp = 1; attemp <= 3; attemp++) {
            try {
                _dataQueue.write(event.getDataQueueBytes());
                return;
            } catch (Exception e1) {
                logger.warn("error writing {} to data queue", event, e1);
                connect();
            }
        }
    }

    public void readDataQueue() {
        // Three-digit zoned decimal, matching the VERSION field at the start of the v1 layout, so
        // the version can be read before the layout is chosen.
        AS400ZonedDecimal versionDecimal = new AS400ZonedDecimal(3, 0);

        connect();
        logger.debug("starting up for {}", getDatabaseId());
        try {
            boolean firstRun = true;
            while (true) {
                // Closes any session left from the previous entry, so each entry starts with a
                // fresh one.
                if (CurrentSession.get(false) != null) CurrentSession.get().close();

                // Logs the wait only on the first pass or after the status has left Reading, not
                // on every two-second timeout.
                if (firstRun || _status != DataQueueStatus.Reading) {
                    logger.debug("waiting on {} data queue {}", queueName, getDatabaseId());
                    firstRun = false;
                }

                DataQueueEntry dataQueueEntry = null;
                if (_status.isRunning()) {
                    setStatus(DataQueueStatus.Reading);
                    try {
                        _readStart = new DateX();
                        // Blocks up to two seconds and yields null on timeout; an interrupt from
                        // stop arrives as the InterruptedException caught below. The finally
                        // clears _readStart even when the read fails, so a failed read is never
                        // reported as stuck.
                        dataQueueEntry = _dataQueue.read((int) DQ_READ_TIMEOUT.inSeconds());
                    } finally {
                        _readStart = null;
                    }
                }

                // Checked right after the read and before any entry is handled.
                if (_stop) break;
                if (dataQueueEntry == null) continue; // DO NOT EXECUTE CODE PAST HERE IF _stop IS TRUE
                synchronized (_statusChangeLock) {
                    // Because stop takes the same lock, it either interrupts a pending read or
                    // sees Processing, never both.
                    if (_status == DataQueueStatus.Reading) setStatus(DataQueueStatus.Processing);
                }
                logger.debug("entry read from {} data queue {}", queueName, getDatabaseId());

                byte[] dqBytes = dataQueueEntry.getData();
                BigDecimal version = (BigDecimal) versionDecimal.toObject(dqBytes);
                DataQueueRecord iseriesDataQueueRecord;
                // Version 0 or 1 selects the v1 layout and 2 selects v2; any other value is logged
                // and the entry is skipped.
                if (version.equals(Version_1) || version.equals(Version_0))
                    iseriesDataQueueRecord = new DataQueueRecord_v1(dqBytes);
                else if (version.equals(Version_2))
                    iseriesDataQueueRecord = new DataQueueRecord_v2(dqBytes);
                else {
                    logger.error("don't know how to handle version " + version + " error reading DQ for " + _database.id.get());
                    continue;
                }
                if (logger.isTraceEnabled()) {
                    logger.trace("data queue record read bytes read\n{}", EbcdicHelper.arrayToHexDump(dqBytes));
                }

                EsbEvent event = null;
                try {
                    event = new EsbEvent(iseriesDataQueueRecord);

                    // Records that carry no source database get this reader's database id.
                    if (StringX.isBlank(event.fromDatabaseId.get())) {
                        event.fromDatabaseId.set(_database.id.get());
                    }

                    String senderInformation = dataQueueEntry.getSenderInformation();

                    parseDataQueueSenderInformation(event, senderInformation, _database);
                } catch (NumberFormatException nfe) {
                    logger.warn("data queue record read bytes read\n{}", EbcdicHelper.arrayToHexDump(dqBytes));
                    throw nfe;
                }

                try {
                    // The event gets its id and is committed before the bus sees it; if saving
                    // fails it is written to disk instead and not processed.
                    event.setId();
                    CurrentSession.get().insert(event);
                    CurrentSession.get().commit();
                } catch (Exception ee) {
                    logger.error("error saving data queue record to enterprise DB saving DQ record to disk", ee);
                    event.saveToDisk();
                    continue;
                }

                try {
                    _serviceBus.process(event);
                } catch (Exception pe) {
                    logger.error("error processing data queue request", pe);
                }
                // Commits whatever the bus changed, even after a processing error was logged.
                CurrentSession.get().commit();
            }
        } catch (AS400SecurityException e) {
            throw new RuntimeException(e);
        } catch (ObjectDoesNotExistException e) {
            throw new RuntimeException(e);
        } catch (IllegalObjectTypeException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            logger.trace("data queue reading interupted for {}", getDatabaseId());
        } catch (ErrorCompletingRequestException e) {
            throw new RuntimeException(e);
        } finally {
            disconnect();
            setStatus(DataQueueStatus.Down);
        }
    }

    /**
     * A read started 12 seconds ago exceeds the 10-second limit and gives true; with no read
     * pending the result is false.
     */
    public boolean isStuckOnRead() {
        DateX rs = _readStart;
        if (rs != null && rs.diff().greaterThan(DQ_READ_STUCK)) return true;
        return false;
    }

    private void setStatus(DataQueueStatus status) {
        if (_status != status) {
            synchronized (_status) {
                logger.debug("data queue status for {} changed from {} to {}", getDatabaseId(), _status, status);
                _status = status;
            }
        }
    }

    /**
     * Errors while disconnecting are ignored; nulling both fields makes the next write reconnect.
     */
    private void disconnect() {
        if (_as400 != null) {
            logger.trace("disconnecting {}", getDatabaseId());
            try {
                _as400.disconnectAllServices();
            } catch (Exception e) {
                // IGNORE
            }
            _as400 = null;
            _dataQueue = null;
        }
    }

    private void connect() {
        disconnect();

        try {
            // Builds the integrated file system path of a DTAQ object named queueName in the
            // database's library.
            String dataQueuePath = QSYSObjectPathName.toPath(getLibrary(), queueName, "dtaq");
            logger.info("iSeries {} with ip address {} connection being started. listening to dtaq = {}",
                    getDatabaseId(), getIpAddress(), dataQueuePath);
            _as400 = new AS400(getIpAddress(), getUser(), getPassword());
            // Turns off the sign-on dialog so bad credentials fail instead of prompting.
            _as400.setGuiAvailable(false);
            _dataQueue = new DataQueue(_as400, dataQueuePath);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        logger.trace("connected {}", getDatabaseId());
    }

    /**
     * Characters 20–25 become the job number and everything from 26 on the user id, both trimmed.
     * A null string or one shorter than 26 characters is only logged and leaves both fields unset.
     */
    public static void parseDataQueueSenderInformation(EsbEvent event, String senderInformation, Database database) {
        try {
            event.userId.set(senderInformation.substring(26).trim());
            event.jobNumber.set(senderInformation.substring(20, 26).trim());
        } catch (Exception e) {
            logger.warn("don't know how to handle sender info '{}' database={}", senderInformation, database.id.get());
        }
    }

    public DataQueueStatus getStatus() {
        return _status;
    }

    /**
     * Enterprise databases always pass; others pass only when the company is in the set built by
     * the constructor. The division is not consulted.
     */
    boolean isAuthorizedCompanyAndDivision(String company, String division) {
        if (_database.isEnterprise()) return true;
        return _authorizedCompanies.contains(company);
    }

}
