package com.valraria.testsupport;

import com.valraria.scanning.app.server.ScanningServer;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.util.guice.client.ClientGuiceModule;
import com.google.inject.util.Modules;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.model3.guice.DependencyInjector;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * A JUnit rule (best as a @ClassRule): the scanning server (ScanningServer.start) on a free local
 * port, over a TestDatabase holding the rows of the given SQL resource. The server runs in a class
 * loader of its own, so it has its own DependencyInjector (the server module), while the test's is
 * set to the client module (ClientGuiceModule) with a temporary configuration directory whose
 * server.xml names this server. The two share H2, so the test sees the server's database (value).
 * The server keeps its logs and images (imageCacheDirectory) under serverDirectory().
 */
public class TestServer extends ExternalResource {
	private final String _rowsResource;
	private final String _serverXml;
	private final TemporaryFolder _clientDirectory = new TemporaryFolder();
	private URLClassLoader _loader;
	private Object _side;
	private String _jdbcUrl;
	private int _port;
	private File _serverDirectory;

	/** rowsResource: classpath resource of ';'-ended SQL statements run on the new database. */
	public TestServer(String rowsResource) {
		this(rowsResource, "");
	}

	/** serverXml: more settings (elements of serverAppConfig) for both the server's and the client's server.xml. */
	public TestServer(String rowsResource, String serverXml) {
		_rowsResource = rowsResource;
		_serverXml = serverXml;
	}

	/** The server's temporary folder: its server.xml, logs/ and images/. */
	public File serverDirectory() {
		return _serverDirectory;
	}

	/** The server's url, e.g. "http://localhost:41234/". */
	public String url() {
		return "http://localhost:" + _port + "/";
	}

	/**
	 * The first column of the first row the query finds in the server's database, null when none; for an insert,
	 * update or delete, its update count.
	 */
	public Object value(String sql, Object... args) throws Exception {
		// H2 is shared with the server's class loader, so the same in-memory URL reaches the
		// server's database.
		try (Connection c = DriverManager.getConnection(_jdbcUrl); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			// execute() returns false when the statement yields an update count and no result set.
			if (!ps.execute())
				return ps.getUpdateCount();
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	@Override
	protected void before() throws Throwable {
		List<URL> urls = new ArrayList<URL>();
		// The server's loader gets the test's class path, entry by entry.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(entry).toURI().toURL());
		// Its parent is the platform loader, so application classes, DependencyInjector's static
		// state among them, load a second time; only org.h2 comes from the test's loader, so both
		// sides share one H2 engine and its in-memory databases.
		_loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				return name.startsWith("org.h2.") ? TestServer.class.getClassLoader().loadClass(name) : super.loadClass(name, resolve);
			}
		};
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		// Code in the server that looks up classes or resources through the context loader must
		// find the server's loader; it is restored in finally.
		thread.setContextClassLoader(_loader);
		try {
			// Side must be loaded through _loader so that its TestDatabase and injector are the
			// server's copies; the methods are called by reflection because that class is not this
			// Side.
			Class<?> side = _loader.loadClass(Side.class.getName());
			_side = side.getConstructor().newInstance();
			// start returns the JDBC URL, the port and the server directory, separated by single
			// spaces.
			String[] started = ((String) side.getMethod("start", String.class, String.class).invoke(_side, _rowsResource, _serverXml)).split(" ");
			_jdbcUrl = started[0];
			_port = Integer.parseInt(started[1]);
			_serverDirectory = new File(started[2]);
		} finally {
			thread.setContextClassLoader(previous);
		}
		// Written only once the server is up, since url() needs the port.
		_clientDirectory.create();
		Files.writeString(new File(_clientDirectory.getRoot(), "server.xml").toPath(), "<serverAppConfig><serverUrl>" + url() + "</serverUrl>" + _serverXml + "</serverAppConfig>");
		ConfigurationDirectory configDir = new ConfigurationDirectory(new Directory(_clientDirectory.getRoot().getPath()));
		DependencyInjector.set(Modules.override(new ClientGuiceModule().get()).with(binder -> binder.bind(ConfigurationDirectory.class).toInstance(configDir)));
	}

	@Override
	protected void after() {
		try {
			// The server is stopped before its loader is closed.
			_side.getClass().getMethod("stop").invoke(_side);
			_loader.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			_clientDirectory.delete();
		}
	}

	/** The server's side, loaded by the server's class loader. */
	public static class Side extends TestDatabase {
		private Server _server;

		public String start(String rowsResource, String serverXml) throws Throwable {
			before();
			// Read through the server's loader, which sees the same class path as the test.
			try (InputStream in = Side.class.getClassLoader().getResourceAsStream(rowsResource)) {
				// A statement ends at a ';' followed by whitespace and a newline; the blank piece
				// after the last ';' is skipped.
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n"))
					if (!sql.isBlank())
						update(sql);
			}
			// Port 0 in serverUrl; the image cache sits in the configuration folder, so
			// serverDirectory() holds it. The caller's settings follow these.
			DependencyInjector.getInstance(ServerAppConfig.class).loadFromXml("<serverAppConfig><serverUrl>http://localhost:0/</serverUrl><imageCacheDirectory>"
					+ new File(configDirectory(), "images") + "</imageCacheDirectory>" + serverXml + "</serverAppConfig>");
			_server = ScanningServer.start();
			// The real port is read from the first connector, since port 0 leaves the choice to
			// the system.
			return url() + " " + ((ServerConnector) _server.getConnectors()[0]).getLocalPort() + " " + configDirectory();
		}

		public void stop() throws Exception {
			_server.stop();
			after();
		}
	}
}
