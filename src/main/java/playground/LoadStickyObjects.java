/*
 * Fetches one user by key and calls toString on it if found, then loops forever logging memory
 * use, running a garbage collection cycle and sleeping ten seconds. Separately, doCycle times two
 * ways of finding each user's colleagues. colleaguesOld compares every pair of users through
 * isColleague, and colleaguesNew calls getColleagues on each user.
 */
package playground;

import com.valraria.corp.User;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.util.ToolRunner;

import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.StopWatch;
import net.model3.lang.SystemX;
import net.model3.lang.TimeDuration;

/**
 * Loads a sticky user object, then keeps logging memory usage and running garbage collection cycles.
 */
@SuppressWarnings("unchecked")
public class LoadStickyObjects extends ToolRunner {
    public static void main(String[] args) throws Exception {
        startFromMain();
    }

    @Override
    protected void run() throws Exception {
        User user = User.fetchByPk("testuser");
        if (user != null) {
            user.toString();
        }
        // The loop has no exit condition, so run ends only if a call inside it throws.
        while (true) {
            SystemX.logMemoryUsage();
            SystemX.gcCycle();
            new TimeDuration("10 seconds").sleep();
        }
    }

    /** Times the old and the new way of finding colleagues, each run {@code count} times. */
    void doCycle(int count) {
        StopWatch oldWatch = new StopWatch();
        for (int k = 0; k < count; k++) {
            colleaguesOld();
        }
        logger.debug("old = {}", oldWatch.elapsed());
        StopWatch newWatch = new StopWatch();
        for (int k = 0; k < count; k++) {
            colleaguesNew();
        }
        logger.debug("new = {}", newWatch.elapsed());
    }

    void colleaguesOld() {
        List<User> users = User.selectAll();
        for (User user : users) {
            List<User> colleagues = ListX.create();
            // Every ordered pair is checked, including a user with itself, so n users cost n*n
            // isColleague calls; 100 users make 10,000. The list built for each user is not kept.
            for (User other : users) {
                if (isColleague(user, other)) {
                    colleagues.add(other);
                }
            }
        }
    }

    /**
     * Returns true on the first pair of entities, one from each user, that isAuthorizationMatch
     * accepts with false as its second argument; a user with no entities matches nobody.
     */
    boolean isColleague(User user, User other) {
        for (CDLEntity entity : user.cdlEntities) {
            for (CDLEntity otherEntity : other.cdlEntities) {
                if (entity.isAuthorizationMatch(otherEntity, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    void colleaguesNew() {
        for (User user : User.selectAll()) {
            user.getColleagues();
        }
    }
}
