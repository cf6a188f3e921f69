package com.valraria.esb;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valraria.testsupport.TestDatabase;

import java.net.ConnectException;

import org.junit.Rule;
import org.junit.Test;

public class HarleyInterfaceImportTextFileProcessorTest {
	@Rule public TestDatabase db = new TestDatabase();

	@Test
	public void theImportStopsWhereTheClientsISeriesIsReached() throws Exception {
		EsbTestRows.seed(db);
		EsbEvent event = EsbTestRows.recordSynch("6001");
		event.formatId.set("INTERFACE_IMPORT");
		event.unpackParameters();

		try {
			db.injector().getInstance(HarleyInterfaceImportTextFileProcessor.class).process(event);
			fail();
		} catch (RuntimeException e) {
			// The connection failure arrives wrapped, so rootCause walks the cause chain to reach
			// it.
			assertTrue(EsbTestRows.rootCause(e) instanceof ConnectException);
		}
	}
}
