package com.valraria.scanning.app.server;

import com.valraria.core.logs.LogSender;
import com.valraria.esb.ServiceBusStarter;
import com.valraria.scanning.rpc.RPCServlet;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import net.model3.guice.DependencyInjector;
import net.model3.guice.LifeCycleManager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The scanning server: the server module (classpath resource guice.module), config from ./config,
 * RPCServlet at /rpc/*, the image store at /localCacheService/* and log uploads at /api/uploadLogs,
 * all behind the SessionFilter, listening at the host and port of
 * ServerAppConfig.getServerUrl() (port 0: any free one).
 */
public class ScanningServer {

	public static void main(String[] args) throws Exception {
		start().join();
	}

	public static Server start() throws Exception {
		// The config phase runs before the server url is read and before any filter or servlet is
		// built.
		DependencyInjector.getInstance(LifeCycleManager.class).config.fire();
		URL url = new URL(DependencyInjector.getInstance(ServerAppConfig.class).getServerUrl());
		ServletContextHandler context = new ServletContextHandler();
		// The filter maps to every path, so each servlet sees the request's user, and the ORM
		// session is closed after every request.
		context.addFilter(new FilterHolder(DependencyInjector.getInstance(SessionFilter.class)), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(DependencyInjector.getInstance(RPCServlet.class)), "/rpc/*");
		context.addServlet(new ServletHolder(DependencyInjector.getInstance(LocalCacheServlet.class)), "/localCacheService/*");
		context.addServlet(new ServletHolder(DependencyInjector.getInstance(LogUploadServlet.class)), LogSender.Path);
		// A url without a port uses the scheme's default, for example 80 for http. Port 0 binds
		// any free port.
		Server server = new Server(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()));
		server.setHandler(context);
		server.start();
		// The service bus starts only after Jetty has started; if server.start() throws, the bus
		// is never started.
		DependencyInjector.getInstance(ServiceBusStarter.class).start();
		return server;
	}
}
