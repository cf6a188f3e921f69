/*
 * Queries image ids joined across three tables for company PORT, then builds a delete statement
 * from them as a comma list. The statement is only logged and never executed.
 */
package playground;

import com.valraria.util.ToolRunner;

import java.util.List;

import net.java.dev.properties.jdbc.QueryForLong;
import net.model3.lang.StringX;

public class ClearImages extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	@Override
	protected void run() throws Exception {

		List<Long> imageIds = new QueryForLong(
				"select eedid" +
				" from espscnpd as a, espscnph, espscnb" +
				" where edscn = evscn" +
				" and eesgr = evsgr" +
				" and edcmp = 'PORT'").getResults();

		String sql = "delete from espscnpd" +
			" where eedid in (" + StringX.join(imageIds, ",") + ")";

		logger.debug(sql);
	}
}
