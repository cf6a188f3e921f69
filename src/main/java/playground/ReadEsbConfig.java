/*
 * Prints the injected ESB configuration object to standard output through its toString, as the
 * tool's only work.
 */
package playground;

import com.valraria.esb.EsbConfiguration;
import com.valraria.util.ToolRunner;
import com.google.inject.Inject;

public class ReadEsbConfig extends ToolRunner {
    @Inject
    EsbConfiguration _configuration;

    public static void main(String[] args) {
        startFromMain();
    }

    @Override
    protected void run() throws Exception {
        System.out.println(_configuration);
    }
}
