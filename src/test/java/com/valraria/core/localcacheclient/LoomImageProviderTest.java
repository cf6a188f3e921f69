/*
 * Starts a JDK HttpServer on a free local port. It logs each request's method and path, reads the
 * body, and answers PUT with 201 and anything else with 200. A page is then uploaded through a
 * LoomImageProvider configured with that server's base URL.
 */
package com.valraria.core.localcacheclient;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valraria.scanning.app.server.ServerAppConfig;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Pages kept in the remote (WebDAV) store, here a local server that answers a new file with 201 Created. */
public class LoomImageProviderTest {
	@Test
	public void aPageAnsweredCreatedIsUploaded() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			exchange.getRequestBody().readAllBytes();
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(exchange.getRequestMethod().equals("PUT") ? 201 : 200, -1);
			exchange.close();
		});
		server.start();
		try {
			ServerAppConfig config = new ServerAppConfig();
			config.getLoomConfig().setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			new LoomImageProvider(config).uploadImageData("", 7, 42, 0, new byte[] { 1, 2 });
			// Only the last request is checked, and it must be the PUT of the page file.
			String put = requests.get(requests.size() - 1);
			assertTrue(put, put.startsWith("PUT /") && put.endsWith("/42-0.tiff"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
