/*
 * Runs MatchingRecordReader over two in-memory result sets keyed on one column and records whether
 * a RecordSynch would insert, update or delete each key. The anonymous recorder overrides the
 * three row actions to log the key instead of writing. It leaves executeUnfinishedBatches empty,
 * so the calls list holds the decisions in the order the reader makes them.
 */
package com.valraria.esb.synch;

import static org.junit.Assert.assertEquals;

import com.valraria.esb.EsbConfiguration;
import com.valraria.testsupport.TestDatabase;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import net.model3.collections.ListX;

import org.h2.tools.SimpleResultSet;
import org.junit.Rule;
import org.junit.Test;

public class MatchingRecordReaderTest {
	@Rule public TestDatabase db = new TestDatabase();

	/**
	 * Builds an H2 SimpleResultSet with key column K and value column V from alternating key and
	 * value arguments. An odd number of arguments would index past the end of the array.
	 */
	private static ResultSet rows(String... keysAndValues) {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("K", Types.VARCHAR, 10, 0);
		rs.addColumn("V", Types.VARCHAR, 10, 0);
		for (int i = 0; i < keysAndValues.length; i += 2)
			rs.addRow(keysAndValues[i], keysAndValues[i + 1]);
		return rs;
	}

	@Test
	public void keysAreMatchedInEbcdicOrder() throws Exception {
		EsbConfiguration config = new EsbConfiguration();
		// A minimal configuration: one synchronization, T, mapping key column K and value column V
		// to the same names in both tables.
		config.loadFromXml("<esb-configuration><synchronization><id>T</id><fromTable><name>T</name></fromTable>"
				+ "<toTable><name>T</name></toTable><keyColumn><from>K</from><to>K</to></keyColumn>"
				+ "<column><from>V</from><to>V</to></column></synchronization></esb-configuration>");
		Synchronization synchronization = config.getSynchronizations().get(0);
		final List<String> calls = ListX.create();
		// The first two constructor arguments can be null because every overridden method logs and
		// never touches them.
		RecordSynch recorder = new RecordSynch(null, null, synchronization) {
			@Override public void insert(ResultSet rs) throws Exception {
				calls.add("insert " + rs.getString("K"));
			}

			@Override public void update(ResultSet rs) throws Exception {
				calls.add("update " + rs.getString("K"));
			}

			@Override public void delete(ResultSet rs) throws Exception {
				calls.add("delete " + rs.getString("K"));
			}

			@Override public void executeUnfinishedBatches() {
			}
		};

		// host (EBCDIC) order: lower case, then upper case, then digits; trailing blanks do not count
		new MatchingRecordReader(rows("a", "1", "B", "1", "C", "1", "1", "1"), rows("B ", "2", "C", "1", "2", "1"), synchronization)
				.synchResultSets(recorder);

		// Traced in host order: a is only in the first set, so it is inserted. B matches "B " and
		// its value differs, so it is updated. C matches with an equal value, so there is no call.
		// 1 is only in the first set, so it is inserted. 2 is only in the second set, so it is
		// deleted.
		assertEquals(ListX.create("insert a", "update B", "insert 1", "delete 2"), calls);

		// a key with a character beyond Latin-1 (a euro sign) is compared too
		calls.clear();
		// The keys compare equal and the values differ, so the single decision is an update.
		new MatchingRecordReader(rows("\u20ac1", "1"), rows("\u20ac1", "2"), synchronization).synchResultSets(recorder);
		assertEquals(ListX.create("update \u20ac1"), calls);
	}
}
