package playground;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.sql.SQLException;

import org.junit.Test;

/** The host named by the first argument: this machine, where no iSeries answers. */
public class ISeriesToolsTest {

	@Test
	public void writeToEsbDirectStopsAtTheHost() throws Exception {
		// The tool is given its credentials as system properties. They are cleared in finally so
		// that later tests in the same JVM never see them.
		System.setProperty("vmuser", "ESBUSER");
		System.setProperty("vmpassword", "SECRET");
		try {
			WriteToEsbDirect.main(new String[] { "localhost" });
			fail();
		} catch (ConnectException e) {
			// jt400 found no host
		} finally {
			System.clearProperty("vmuser");
			System.clearProperty("vmpassword");
		}
	}

	@Test
	public void showTablesStopsAtTheHost() throws Exception {
		try {
			ShowTables.main(new String[] { "localhost" });
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("Connection refused"));
		}
	}
}
