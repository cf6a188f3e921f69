/*
 * Looks up one security token by a fixed value in the client database and renders its properties
 * to a string.
 */
package playground;

import com.valraria.corp.SecurityToken;
import com.valraria.util.ToolRunner;

public class SecurityTokenTester extends ToolRunner {
    public static void main(String[] args) {
        startFromMain();
    }

    @Override
    protected void run() throws Exception {
        SecurityToken token = SecurityToken.fetchFromClientDatabase("<security-token>");
        // If the lookup returns null, this line throws NullPointerException.
        token.properties.get().toString();
    }

    @Override
    public boolean runWithSuperUser() {
        return true;
    }
}
