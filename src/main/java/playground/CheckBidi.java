/*
 * Logs the foreign property context that BidiAssociationHandler reports for
 * User.$businessEntities; that property must be a PropertyContext or the cast fails.
 */
package playground;

import com.valraria.corp.User;
import com.valraria.util.ToolRunner;

import net.java.dev.properties.container.BidiAssociationHandler;
import net.java.dev.properties.container.PropertyContext;

public class CheckBidi extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	@Override
	protected void run() throws Exception {
		PropertyContext c = (PropertyContext) User.$businessEntities;
		logger.debug(BidiAssociationHandler.getForeignPropertyContext(c));
	}
}
