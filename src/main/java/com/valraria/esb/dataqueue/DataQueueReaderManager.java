package com.valraria.esb.dataqueue;

import com.valraria.corp.Database;
import com.valraria.corp.SuperUserAuthenticator;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.collections.GeneratedMap;
import net.model3.collections.ListX;
import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

@Singleton
public class DataQueueReaderManager implements Runnable {

    private static final Log logger = LogHelper.getLog();

    /**
     * Missing keys generate an empty list, so get never returns null.
     */
    private Map<String, List<DataQueueReader>> _dataQueueReaderMap = new GeneratedMap<String, List<DataQueueReader>>() {
        public List<DataQueueReader> generate(String x) {
            return ListX.create();
        }
    };

    private TimeDuration _frequency = new TimeDuration("2 minutes");

    @Inject UserContext _userContext;
    @Inject SuperUserAuthenticator _superUserAuthenticator;

    public DataQueueReaderManager() {

    }

    public void start() {
        new Thread(this, "DataQueueReaderManager").start();
    }

    public void run() {
        // This thread writes each database's esbStatus, and a Database update stamps its audit
        // fields with the current user, so the thread runs as the super user.
        _userContext.setAuthenticator(_superUserAuthenticator);

        // Readers are built once at startup; databases added later get no reader until restart.
        // Each database's list is cleared first so it holds exactly readersPerDatabase readers.
        for (Database database : Database.selectAll()) {
            logger.debug("{} {}", database.id.get(), database.esbEnabled);
            final int readersPerDatabase = 1;
            _dataQueueReaderMap.get(database.id.get()).clear();
            for (int i = 0; i < readersPerDatabase; i++) {
                this._dataQueueReaderMap.get(database.id.get()).add(new DataQueueReader(database));
            }
        }

        // Checks every two minutes; any error is logged and the loop waits and keeps going so one
        // failure never ends monitoring.
        while (true) {
            try {
                checkAndUpdateStatusForAll();
            } catch (Throwable e) {
                logger.error(e);
            }
            _frequency.sleep();
        }
    }

    void checkAndUpdateStatusForAll() {
        CurrentSession.get().close();  // Start from a fresh session
        try {
            // One reader's failure is logged and the rest are still checked; the commit after each
            // database list saves the esbStatus values written.
            for (List<DataQueueReader> dataQueueReaders : _dataQueueReaderMap.values()) {
                for (DataQueueReader dataQueueReader : dataQueueReaders) {
                    try {
                        checkAndUpdateStatus(dataQueueReader);
                    } catch (Exception e) {
                        logger.error("error checking and updating status for {}",
                                dataQueueReader.getDatabaseId(), e);
                    }
                }
                CurrentSession.get().commit();
            }
        } finally {
            CurrentSession.get().close();  // Ensure the session is closed at the end.
        }
    }

    private void checkAndUpdateStatus(DataQueueReader dataQueueReader) {
        // Re-fetched each pass so a change to esbEnabled takes effect on the next check.
        Database database = Database.fetchByPk(dataQueueReader.getDatabaseId());
        if (database.esbEnabled.get()) {
            dataQueueReader.checkAndUpdateStatus();
        } else {
            if (dataQueueReader.isRunning()) {
                dataQueueReader.stop();
            }
        }

        database.esbStatus.set(dataQueueReader.getStatus());
        // Database is a sticky class the session does not track, so the status is written here.
        database.update();
    }

}
