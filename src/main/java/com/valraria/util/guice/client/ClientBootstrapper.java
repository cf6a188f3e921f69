package com.valraria.util.guice.client;

import com.valraria.util.CachePurger;
import com.valraria.util.guice.AbstractBootstrapper;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

import net.model3.collections.PropertiesX;
import net.model3.lang.Function0;
import net.model3.logging.AutoLoggingConfigurator;
import net.model3.logging.Level;
import net.model3.logging.SimpleLoggingConfigurator;
import net.model3.util.Versioning;

@Singleton
public class ClientBootstrapper extends AbstractBootstrapper {

	@Inject AutoLoggingConfigurator _autoLoggingConfigurator;
	@Inject Injector _injector;

	public void bootstrap() {

		//this sets up automatic logging from the standard file and the eclipse configuration
		_autoLoggingConfigurator.apply(new Function0<Void>(){
			@Override  public Void apply() {
				// The standard file is applied before the eclipse configuration, so settings from
				// the latter can override it.
				_autoLoggingConfigurator.doStdFile();
				_autoLoggingConfigurator.doEclipe();
				return null;
			}});
		// Default levels are set after the configurator runs so they are applied on top of
		// whatever the files configured.
		initDefaultLoggingLevels();
	}

	@Override
	public void configComplete() throws Exception {

		//key releases without modifiers are sent to the nearest enclosing component
		//that has a KeyEventDispatcher client property
		DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
			new KeyEventDispatcher(){
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					// Only plain key releases are routed; presses, typed events and any release
					// with a modifier held pass through untouched.
					if ((e.getID() != KeyEvent.KEY_RELEASED) || (e.getModifiers() != 0) || (e.getModifiersEx() != 0))
						return false;
					Component c = e.getComponent();
					while (c != null){
						if (c instanceof JComponent){
							// The dispatcher is looked up under the simple class name
							// "KeyEventDispatcher" as the client property key, so registrations
							// must use that exact key.
							KeyEventDispatcher kd = (KeyEventDispatcher)((JComponent)c).getClientProperty(KeyEventDispatcher.class.getSimpleName());
							if (kd != null) {
								// The innermost registered ancestor wins; outer dispatchers never
								// see the event, even when this one returns false.
								return kd.dispatchKeyEvent(e);
							}
						}
						c = c.getParent();
					}
					// Returning false lets normal focus dispatch continue when no ancestor
					// registered a dispatcher.
					return false;
				}
			}
		);

		//schedule a timer event to purge out old server cache files
		_scheduler.submit("cache-purger", (Runnable) _injector.getInstance(CachePurger.class));
	}

	/**
	 * Post bootstrap code for the application.
	 */
	@Override
	public void postBootstrap() {
		SimpleLoggingConfigurator lc = new SimpleLoggingConfigurator();
		// Redirection of System.err and System.out happens before the property and version
		// logging, so that output goes through the logging system.
		lc.overrideSystemErrAndOut();
		lc.addUncaughtExceptionHandler();
		PropertiesX.logProperties(System.getProperties(), Level.DEBUG);
		Versioning.logAllVersioningFound(Thread.currentThread().getContextClassLoader());
	}
}
