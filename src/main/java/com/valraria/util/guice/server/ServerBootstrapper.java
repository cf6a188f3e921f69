/*
 * Bootstraps logging for the server. bootstrap applies the doProcman setup when running under the
 * process manager, or doEclipe otherwise. It then attaches a filter to the root logger's appenders
 * that drops select 1+1 noise from jdbc loggers, and sets the default levels. postBootstrap logs
 * the system properties at debug and all versioning data found on the context class loader.
 * configComplete runs the parent step first and then touches UserRole so that it loads.
 */
package com.valraria.util.guice.server;

import com.valraria.corp.rules.UserRole;
import com.valraria.util.guice.AbstractBootstrapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Enumeration;

import net.model3.collections.PropertiesX;
import net.model3.lang.Function0;
import net.model3.logging.AutoLoggingConfigurator;
import net.model3.logging.Level;
import net.model3.logging.LoggerHelper;
import net.model3.util.ProcessManagerHelper;
import net.model3.util.Versioning;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

@Singleton
public class ServerBootstrapper extends AbstractBootstrapper {

	@Inject AutoLoggingConfigurator _autoLoggingConfigurator;

	public void bootstrap() {
		// this sets up automatic logging for the process manager, or the eclipse configuration otherwise
		_autoLoggingConfigurator.apply(new Function0<Void>(){
			@Override public Void apply() {
				if (ProcessManagerHelper.isRunningInProcessManager()){
					_autoLoggingConfigurator.doProcman();
				} else {
					_autoLoggingConfigurator.doEclipe();
				}
				return null;
			}});
		addNoSelectOnePlusOneFilter();
		initDefaultLoggingLevels();
	}

	/**
	 * Post bootstrap code for the application.
	 */
	@Override
	public void postBootstrap() {
		PropertiesX.logProperties(System.getProperties(), Level.DEBUG);
		Versioning.logAllVersioningFound(Thread.currentThread().getContextClassLoader());
	}

	@Override
	public void configComplete() throws Exception {
		super.configComplete();

		/**
		 * Forces the UserRole class to load and initialise itself.
		 */
		UserRole.selectAll();
	}

	/**
	 * One shared filter instance is added only to appenders whose chain lacks a
	 * NoSelectOnePlusOneFilter, so repeated calls add no duplicates.
	 */
	public void addNoSelectOnePlusOneFilter() {

		/**
		 * This filter removes the spam from select 1+1 in the logs.
		 */
		final NoSelectOnePlusOneFilter selectOnePlusOneFilter = new NoSelectOnePlusOneFilter();
		@SuppressWarnings("unchecked")
		Enumeration<Appender> appenders = (Enumeration<Appender>)((Logger)LoggerHelper.getRootLogger().getDelegate()).getAllAppenders();
		while(appenders.hasMoreElements()){
			Appender appender = appenders.nextElement();

			Filter firstFilter = appender.getFilter();

			//search for the filter
			Filter invocationHit = firstFilter;
			// Walks the appender's linked filter chain through getNext; the loop ends with null
			// when no such filter is present.
			while(invocationHit != null) {
				if (invocationHit instanceof NoSelectOnePlusOneFilter) {
					break;
				}
				invocationHit = invocationHit.getNext();
			}
			if (invocationHit == null){
				appender.addFilter(selectOnePlusOneFilter);
			}
		}
	}

	class NoSelectOnePlusOneFilter extends Filter {

		@Override
		public int decide(LoggingEvent event) {
			// Returns log4j DENY (-1) for messages from jdbc. loggers that contain select 1+1, and
			// ACCEPT (1) otherwise, so an accepted event skips any later filters in the chain.
			if(event.getLoggerName().startsWith("jdbc.") && ((String)event.getMessage()).contains("select 1+1")){
				return -1;
			} else {
				return 1;
			}
		}
	}
}
