/*
 * Creates the shared scheduled executor and ties its lifetime to the life-cycle manager, so it is
 * shut down when the application is destroyed.
 */
package com.valraria.util.guice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.model3.guice.LifeCycleListeners;
import net.model3.guice.LifeCycleManager;

public class ProviderScheduledExecutor implements Provider<ScheduledExecutorService> {
    @Inject LifeCycleManager _lifeCycleManager;
    @Override public ScheduledExecutorService get() {
        // The core pool holds 40 threads, so at most 40 scheduled tasks run at once and further
        // due tasks wait in the queue.
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(40);
        _lifeCycleManager.register(new LifeCycleListeners.Destroy() {
            @Override public void preDestroy() throws Exception {
                // shutdownNow interrupts running tasks and discards queued ones instead of waiting
                // for them.
                service.shutdownNow();
            }
        });
        return service;
    }
}
