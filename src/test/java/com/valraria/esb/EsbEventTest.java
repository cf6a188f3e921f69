/*
 * Checks that an EsbEvent saved to the data queue event directory loads back with its fields and
 * parameters. It also checks that an event whose format is not configured fails to pack with a
 * plain message. Before each test the event directory is pointed at a temporary folder, so a saved
 * file is the only one there.
 */
package com.valraria.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valraria.testsupport.TestDatabase;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EsbEventTest {
	@Rule public TestDatabase db = new TestDatabase();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void eventDirectory() throws Exception {
		EsbTestRows.eventDirectory(db, folder.getRoot());
	}

	@Test
	public void aSavedEventLoadsBackWithItsParameters() {
		EsbEvent event = EsbTestRows.recordSynch("6001");
		event.id.set(7L);
		event.status.set(EsbEventStatus.Retry);
		Timestamp updated = event.updated.get();
		event.saveToDisk();

		// Taking listFiles()[0] relies on saveToDisk having written exactly one file into the
		// empty folder.
		EsbEvent loaded = EsbEvent.loadFromDisk(new net.model3.newfile.File(folder.getRoot().listFiles()[0].getPath()));

		assertEquals(7L, loaded.id.get().longValue());
		assertEquals("ESPSCNB", loaded.formatId.get());
		assertEquals(EsbEventStatus.Retry, loaded.status.get());
		assertEquals(updated, loaded.updated.get());
		loaded.unpackParameters();
		// The parameters can be read only after unpackParameters, and scanBatchId comes back equal
		// to the BigDecimal 4242 it was added as.
		assertEquals(new BigDecimal(4242), loaded.getProperty("scanBatchId"));
	}

	@Test
	public void anEventOfAFormatNotConfiguredIsRefusedPlainly() {
		EsbEvent event = EsbTestRows.recordSynch("6001");
		event.formatId.set("NOSUCH");
		event.unpackParameters(); // warned of and left packed
		try {
			event.serializeParameters();
			fail("no format to pack into");
		} catch (RuntimeException e) {
			// The message names the format id and version 1 joined by a hyphen.
			assertEquals("format NOSUCH-1 not found", e.getMessage());
		}
	}
}
