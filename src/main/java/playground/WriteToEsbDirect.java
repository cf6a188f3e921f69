/*
 * Connects to an IBM i host, from the first argument or a default, with credentials from
 * PasswordGetter. Then writes one entry to the ESBDIRECT data queue in the library named after the
 * host.
 */
package playground;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.DataQueue;

import net.model3.util.PasswordGetter;

public class WriteToEsbDirect {
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "VMD0007";
        AS400 as400 = new AS400(host, PasswordGetter.get("vmuser"), PasswordGetter.get("vmpassword"));
        DataQueue queue = new DataQueue(as400, "/QSYS.LIB/" + host + ".LIB/ESBDIRECT.dtaq");
        try {
            queue.write("405833CLOSE");
        } finally {
            as400.disconnectAllServices();
        }
    }
}
