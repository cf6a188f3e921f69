/*
 * Shared start-up behaviour: it sets levels on noisy library loggers and log4jdbc system
 * properties, and logs versioning information once bootstrapping ends. After configuration
 * completes, it schedules a memory-usage log every five minutes on the injected scheduler.
 */
package com.valraria.util.guice;

import com.valraria.corp.PatientFile;
import com.google.inject.Inject;

import net.model3.guice.LifeCycleListeners;
import net.model3.lang.SystemX;
import net.model3.lang.ThreadScheduler;
import net.model3.lang.TimeDuration;
import net.model3.logging.Level;
import net.model3.logging.LogHelper;
import net.model3.util.Versioning;

public abstract class AbstractBootstrapper implements AhsBootstrapper, LifeCycleListeners.Bootstrap, LifeCycleListeners.Config {
    @Inject protected ThreadScheduler _scheduler;

    /**
     * jdbc.audit, jdbc.sqltiming and jdbc.resultsettable are switched OFF and the result-set and
     * connection loggers are limited to WARN, while jdbc.sqlonly stays at INFO so executed
     * statements still appear.
     */
    public void initDefaultLoggingLevels() {
        LogHelper.getLog("httpclient.wire").setLevel(Level.INFO);
        LogHelper.getLog("org.apache.commons.httpclient").setLevel(Level.WARN);
        LogHelper.getLog("org.apache.http.wire").setLevel(Level.WARN);
        LogHelper.getLog("org.apache.http").setLevel(Level.INFO);
        LogHelper.getLog("org.hibernate").setLevel(Level.INFO);
        LogHelper.getLog("net.model3.hibernate3").setLevel(Level.INFO);
        LogHelper.getLog("org.springframework").setLevel(Level.INFO);
        LogHelper.getLog("net.model3.servlet.ActionFactory").setLevel(Level.INFO);
        LogHelper.getLog("log4jdbc.debug").setLevel(Level.INFO);
        LogHelper.getLog("jdbc.resultset").setLevel(Level.WARN);
        LogHelper.getLog("jdbc.audit").setLevel(Level.OFF);
        LogHelper.getLog("jdbc.sqltiming").setLevel(Level.OFF);
        LogHelper.getLog("jdbc.sqlonly").setLevel(Level.INFO);
        LogHelper.getLog("jdbc.resultsettable").setLevel(Level.OFF);
        LogHelper.getLog("jdbc.connection").setLevel(Level.WARN);
        LogHelper.getLog("net.sf.ehcache").setLevel(Level.INFO);
        LogHelper.getLog("org.fusesource").setLevel(Level.WARN);
        LogHelper.getLog(PatientFile.class).setLevel(Level.INFO);   
        LogHelper.getLog("app").setLevel(Level.INFO);
        LogHelper.getLog("net.java.dev.properties.jdbc").setLevel(Level.INFO); 
        
        // Tells log4jdbc not to trim SQL or extra blank lines and not to emit statement warnings,
        // and to break dumped SQL at 512 characters per line.
        System.setProperty("log4jdbc.trim.sql.extrablanklines", "false");
        System.setProperty("log4jdbc.trim.sql", "false");
        System.setProperty("log4jdbc.statement.warn", "false");
        System.setProperty("log4jdbc.dump.sql.maxlinelength", "512");
    }
    @Override public void postBootstrap() {
		// The thread's context class loader is passed, so versioning data is gathered from the
		// classes visible to the current thread.
		Versioning.logAllVersioningFound(Thread.currentThread().getContextClassLoader());
    }

    @Override public void configComplete() throws Exception {
		// The task is registered under the label logMemoryUsage and repeats every five minutes
		// until the scheduler stops it.
		_scheduler.scheduleRepeating("logMemoryUsage", new TimeDuration("5 minutes"), false, new Runnable() {
			public void run() {
				SystemX.logMemoryUsage();
			}
		});
    }
    
}
