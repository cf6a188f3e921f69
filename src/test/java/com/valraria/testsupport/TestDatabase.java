package com.valraria.testsupport;

import com.valraria.util.AhsCreateDatabase;
import com.valraria.util.guice.server.ServerGuiceModule;
import com.google.inject.Injector;
import com.google.inject.util.Modules;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;

import javax.sql.DataSource;

import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Session;
import net.model3.guice.DependencyInjector;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.newfile.Directory;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * A JUnit rule: before each test, the server module (ServerGuiceModule) on a fresh in-memory H2 database
 * (MODE=DB2) named by a server.xml in a temporary configuration directory (logs go to a temporary directory too),
 * set as DependencyInjector's injector, the database built by AhsCreateDatabase's own run(). After the test the
 * session, pool and database are closed.
 *
 * <pre>
 * &#64;Rule public TestDatabase db = new TestDatabase();
 * db.update("insert into ESPCMP (ICCMP, ...) values (?, ...)", "ACME", ...);
 * </pre>
 */
public class TestDatabase extends ExternalResource {
	private final TemporaryFolder _folder = new TemporaryFolder();
	private String _url;
	private Injector _injector;

	@Override
	protected void before() throws Throwable {
		// Sets a default only; a log.level given on the command line wins.
		if (System.getProperty("log.level") == null)
			System.setProperty("log.level", "INFO");
		_folder.create();
		// A random name keeps every test's in-memory database apart; DB_CLOSE_DELAY=-1 keeps it
		// alive with no open connection until the shutdown in after().
		_url = "jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=DB2;DB_CLOSE_DELAY=-1";
		Files.write(new File(_folder.getRoot(), "server.xml").toPath(),
				("<serverAppConfig><testDatabaseConfig><driver>org.h2.Driver</driver><url>" + _url
						+ "</url><validationQuery>select 1+1</validationQuery></testDatabaseConfig></serverAppConfig>")
						.getBytes(StandardCharsets.UTF_8));
		ConfigurationDirectory configDir = new ConfigurationDirectory(new Directory(_folder.getRoot().getPath()));
		LogDirectory logDir = new LogDirectory(new Directory(_folder.newFolder("logs").getPath()));
		// The override swaps only the configuration and log directory bindings for the temporary
		// ones; everything else comes from the server module.
		DependencyInjector.set(Modules.override(new ServerGuiceModule().get()).with(binder -> {
			binder.bind(ConfigurationDirectory.class).toInstance(configDir);
			binder.bind(LogDirectory.class).toInstance(logDir);
		}));
		_injector = DependencyInjector.get();
		_injector.getInstance(AhsCreateDatabase.class).run();
		// Drops the session the create run left on this thread, so the test starts with a fresh
		// one.
		closeSession();
	}

	@Override
	protected void after() {
		try {
			// Session first, then the pool, then the database itself; with DB_CLOSE_DELAY=-1 the
			// database would otherwise outlive the test.
			closeSession();
			((BasicDataSource) _injector.getInstance(DataSource.class)).close();
			try (Connection c = DriverManager.getConnection(_url)) {
				c.createStatement().execute("shutdown");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The folder is removed even when closing fails.
			_folder.delete();
		}
	}

	public Injector injector() {
		return _injector;
	}

	/** The JDBC URL of this test's database. */
	public String url() {
		return _url;
	}

	/** The configuration directory that holds this test's server.xml. */
	public File configDirectory() {
		return _folder.getRoot();
	}

	/** Runs one statement with '?' arguments on its own (auto-commit) connection; returns the update count. */
	public int update(String sql, Object... args) throws Exception {
		try (Connection c = _injector.getInstance(DataSource.class).getConnection();
				PreparedStatement ps = c.prepareStatement(sql)) {
			// JDBC parameters are 1-based.
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		}
	}

	/** Closes this thread's current ORM session, so the next CurrentSession.get() reads the database afresh. */
	public void closeSession() {
		Session session = CurrentSession.get(false);
		if (session != null) {
			CurrentSession.getSessionContextStrategy().close(session);
			session.close();
		}
	}
}
