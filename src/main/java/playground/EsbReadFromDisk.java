/*
 * Loads an EsbEvent from the file test.event, runs its preInsert step, and commits the current
 * session so that any writes it made are kept.
 */
package playground;

import com.valraria.esb.EsbEvent;
import com.valraria.util.ToolRunner;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.newfile.File;

public class EsbReadFromDisk extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	@Override
	protected void run() throws Exception {
		EsbEvent event = EsbEvent.loadFromDisk(new File("test.event"));
		event.preInsert();
		CurrentSession.get().commit();
	}
}
