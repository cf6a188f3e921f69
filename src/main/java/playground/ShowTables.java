/*
 * Registers the IBM Toolbox JDBC driver, connects to an IBM i host given as the first argument or
 * a default, then prints one table's primary keys and the current time.
 */
package playground;

import com.ibm.as400.access.AS400JDBCDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import net.model3.jdbc.JdbcHelper;

public class ShowTables {
    public static void main(String[] args) throws Exception {
        DriverManager.registerDriver(new AS400JDBCDriver());
        String host = args.length > 0 ? args[0] : "db-host.example";
        // System naming is used, the library list holds three libraries, and errors=full asks for
        // detailed error text.
        Connection connection = DriverManager.getConnection(
                "jdbc:as400://" + host + ";naming=system;"
                        + "libraries=EAD0001,EAX_PF010,EAX_PB010;"
                        + "errors=full"
                , "jdoe"
                , "<password>"
        );
        // The arguments are catalog, schema and table, in JDBC order.
        ResultSet rs = connection.getMetaData().getPrimaryKeys("S10F5CDC", "EAD0001", "ESPCMP");
        System.out.println(JdbcHelper.resultSetToString(rs));
        System.out.println(new Date());
    }
}
