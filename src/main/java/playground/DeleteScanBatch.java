/*
 * After a yes confirmation, deletes the scan batches for company PORT and division BENN together
 * with their rows in three related tables, then commits the session.
 */
package playground;

import com.valraria.corp.ScanBatch;
import com.valraria.util.ToolRunner;

import java.util.List;

import javax.swing.JOptionPane;

import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.UpdateQuery;
import net.model3.collections.ListX;

public class DeleteScanBatch extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	@Override
	protected void run() throws Exception {

		int result = JOptionPane.showConfirmDialog(null, "This will delete lots of records are you sure?");

		//must be the yes option
		if (result != 0)
			return;

		List<ScanBatch> scanBatches = ListX.create(ScanBatch.select("EDCMP = 'PORT' and EDDIV = 'BENN'"));
		logger.info("removing {} batches", scanBatches.size());
		if (scanBatches.isEmpty()){
			return;
		}

		// Builds a comma list of batch ids; for example, ids 7 and 9 give (7,9). The empty case
		// has already returned, so the list is never ().
		StringBuilder idListBuilder = new StringBuilder();
		for (ScanBatch batch : scanBatches){
			if (idListBuilder.length() > 0){
				idListBuilder.append(",");
			}
			idListBuilder.append(batch.id.get());
		}
		String idList = "(" + idListBuilder + ")";
		// These deletes run in the session's transaction, committed after the last one, so a
		// failure part way clears no table.
		new UpdateQuery("delete from espscnph where evscn in " + idList).execute();
		new UpdateQuery("delete from espscnpd where eescn in " + idList).execute();
		new UpdateQuery("delete from espchrg where emscn in " + idList).execute();
		// The batch table is cleared last, after the three tables keyed by batch id.
		new UpdateQuery("delete from espscnb where edscn in " + idList).execute();
		CurrentSession.get().commit();
	}
}
