/*
 * Checks whether division SPAR appears among one user's allowed divisions and among company PBMS's
 * divisions. The check logs found or not found, followed by the source label.
 */
package playground;

import com.valraria.corp.Company;
import com.valraria.corp.Division;
import com.valraria.corp.User;
import com.valraria.util.ToolRunner;

public class UserAllowedDivisions extends ToolRunner {
    public static void main(String[] args) {
        startFromMain();
    }

    @Override
    protected void run() throws Exception {
        // If no user has this login, user is null and the next line throws NullPointerException.
        User user = User.fetchByLogin("jdoe");
        findSpar(user.allowedDivisions.get(), "user");
        Company pbms = Company.fetchByPk("PBMS");
        findSpar(pbms.divisions.get(), "company");
    }

    /**
     * Returns at the first division whose id equals SPAR; an empty iterable logs not found.
     */
    void findSpar(Iterable<Division> divisions, String source) {
        for (Division division : divisions) {
            if (division.id.get().equals("SPAR")) {
                logger.debug("found " + source);
                return;
            }
        }
        logger.debug("not found " + source);
    }
}
