/*
 * Base for command-line tools: a subclass's main calls startFromMain, which builds the calling
 * class through the injector, optionally fires the config life-cycle event, and then calls start.
 * start runs the subclass's run override and ends the JVM. run is the hook to override, and
 * runWithSuperUser and callInitServer are switches a subclass can flip.
 */
package com.valraria.util;

import com.valraria.core.transaction.AhsTransactionManager;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.concurrent.Callable;

import net.model3.guice.DependencyInjector;
import net.model3.guice.LifeCycleManager;
import net.model3.lang.ClassX;
import net.model3.lang.ExceptionPropagator;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

public class ToolRunner {
	protected Log logger = LogHelper.getLog(getClass());

    @Inject Injector _injector;
    
    protected void start() {
        Callable<Void> callable = new Callable<Void>() {
            @Override public Void call() throws Exception {
                // Exit status stays 0 when run returns and becomes 1 when it throws; the exception
                // is logged as fatal before the exit.
                int i = 0;
                try {
	                ToolRunner.this.run();
                } catch (Exception e) {
                	ToolRunner.this.logger.fatal(e);
                	i = 1;
                }
                ToolRunner.this.logger.info("done!!!!");
                // Once reached, System.exit ends the JVM, so nothing after the start call in the
                // tool's main runs.
                System.exit(i);
                return null;
            }
        };
        // When true, the callable is handed to AhsTransactionManager.runWithSuperUser instead of
        // being called directly.
        if (runWithSuperUser()) {
            _injector.getInstance(AhsTransactionManager.class).runWithSuperUser(callable);
        } else {
            try {
				callable.call();
			} catch (Exception e) {
				ExceptionPropagator.throwUnchecked(e);
			}
        }
    }
    
    protected void run() throws Exception {
        
    }

    public boolean runWithSuperUser() {
        return false;
    }    
    
    public boolean callInitServer() {
        return true;
    }

    public static void startFromMain() {
        try {
	        // Index 1 of a new stack trace is the frame that called startFromMain, so the tool
	        // class is whichever class called this method; it must be a ToolRunner subclass or the
	        // cast below fails.
	        String className = new Throwable().getStackTrace()[1].getClassName();
	        System.setProperty("app.name", ClassX.getShortName(className));
	        Class<?> cls = ClassX.load(className);
	        DependencyInjector.get();
	        ToolRunner tool = (ToolRunner)DependencyInjector.get().getInstance(cls);
            // The config event fires only when the tool asks for it, before start is called.
            if (tool.callInitServer()) DependencyInjector.getInstance(LifeCycleManager.class).config.fire();
			tool.start();
        } catch (Exception e) {
	        throw new RuntimeException(e);
        }
    }

}
