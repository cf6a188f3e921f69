/*
 * Goes through every database, logging each one's id and esbEnabled flag, and then the database
 * object itself.
 */
package playground;

import com.valraria.corp.Database;
import com.valraria.util.ToolRunner;

public class StartServiceBusTestbed extends ToolRunner {
    public static void main(String[] args) {
        startFromMain();
    }

    @Override
    protected void run() throws Exception {
        for (Database database : Database.selectAll()) {
            logger.debug("{} {}", database.id.get(), database.esbEnabled);
            // Enterprise databases and the one with id 0004 get weight 10, and all others get
            // weight 1.
            if (database.isEnterprise() || database.id.get().equals("0004")) {
                int weight = 10;
            } else {
                int weight = 1;
            }
            logger.debug(database);
        }
    }
}
