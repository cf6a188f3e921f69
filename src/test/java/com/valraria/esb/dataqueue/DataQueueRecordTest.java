/*
 * Checks that a data queue record turns into a fixed-size header plus the event payload, and that
 * an EsbEvent built from the parsed bytes shows the same fields. fill gives both record versions
 * identical values. The two tests therefore differ only in the header length and in whether the
 * database ids come back.
 */
package com.valraria.esb.dataqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valraria.esb.EsbEvent;

import org.junit.Test;

public class DataQueueRecordTest {

	/**
	 * Sets every header field through the DataQueueRecord setters and returns the same record,
	 * typed as its subclass, so a caller can call asByteArray on it directly.
	 */
	private static <R extends DataQueueRecord> R fill(R record, int version) {
		record.setVersion(version);
		record.setAction("RECORD-SYNCH");
		record.setFormatId("ESPSCNPH");
		record.setCompany("ACME");
		record.setDivision("D1");
		record.setFromDatabase("0100");
		record.setToDatabase("6001");
		record.setDataVersion(1);
		record.setEventData(new byte[] { 1, 2 });
		return record;
	}

	@Test
	public void version2CarriesBothDatabases() {
		byte[] bytes = fill(new DataQueueRecord_v2(), 2).asByteArray();
		// The two payload bytes follow a 104-byte header, giving 106.
		assertEquals(104 + 2, bytes.length);

		EsbEvent event = new EsbEvent(new DataQueueRecord_v2(bytes));

		assertEquals("RECORD-SYNCH", event.actionId.get());
		assertEquals("ESPSCNPH", event.formatId.get());
		assertEquals("ACME", event.companyId.get());
		assertEquals("D1", event.divisionId.get());
		assertEquals("0100", event.fromDatabaseId.get());
		assertEquals("6001", event.toDatabaseId.get());
		assertEquals(1, event.formatVersion.get().intValue());
		assertEquals(2, event.dqFormatVersion.get().intValue());
		assertArrayEquals(new byte[] { 1, 2 }, event.data.get().getBuffer());
	}

	@Test
	public void version1HasNoDatabases() {
		byte[] bytes = fill(new DataQueueRecord_v1(), 1).asByteArray();
		// The version 1 header is 50 bytes shorter than version 2, at 54. The from and to
		// databases that fill set do not survive the round trip, so the event reads them as null.
		assertEquals(54 + 2, bytes.length);

		EsbEvent event = new EsbEvent(new DataQueueRecord_v1(bytes));

		assertEquals("ESPSCNPH", event.formatId.get());
		assertEquals("D1", event.divisionId.get());
		assertNull(event.fromDatabaseId.get());
		assertNull(event.toDatabaseId.get());
		assertArrayEquals(new byte[] { 1, 2 }, event.data.get().getBuffer());
	}
}
