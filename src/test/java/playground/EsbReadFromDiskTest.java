package playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.valraria.esb.EsbEvent;
import com.valraria.esb.EsbEventParameter;
import com.valraria.esb.EsbTestRows;
import com.valraria.testsupport.TestDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.collections.ListX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EsbReadFromDiskTest {
	@Rule public TestDatabase db = new TestDatabase();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTestEventAndInsertsItsParameterRows() throws Exception {
		// the tool reads test.event from the working directory: made here for the test, removed after
		File testEvent = new File("test.event");
		assumeFalse(testEvent.exists());
		EsbTestRows.eventDirectory(db, folder.getRoot());
		EsbEvent event = EsbTestRows.recordSynch("6001");
		event.id.set(7L);
		event.saveToDisk();
		Files.copy(folder.getRoot().listFiles()[0].toPath(), testEvent.toPath());
		try {
			db.injector().getInstance(EsbReadFromDisk.class).run();
		} finally {
			testEvent.delete();
		}

		db.closeSession();
		List<EsbEventParameter> rows = ListX.create(CurrentSession.get().select(EsbEventParameter.class, "E7EID = ?", 7L));
		assertEquals(1, rows.size());
		assertEquals("4242", rows.get(0).value.get());
	}
}
