/*
 * Measures memory around loading reference data. run2 prints row counts for fifteen bean types'
 * tables, loads all their rows into one list, and closes the session. run logs memory before and
 * after two run2 passes and keeps only the first pass's list. That list is used again at the end,
 * so it stays reachable through the final memory figure.
 */
package playground;

import com.valraria.corp.BatchType;
import com.valraria.corp.BusinessEntity;
import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.DocumentType;
import com.valraria.corp.EaxTask;
import com.valraria.corp.EaxUserAccess;
import com.valraria.corp.ISeries;
import com.valraria.corp.Location;
import com.valraria.corp.User;
import com.valraria.corp.WorkflowNoteType;
import com.valraria.corp.XmlDescriptor;
import com.valraria.corp.rules.Rule;
import com.valraria.corp.rules.RuleOverride;
import com.valraria.util.ToolRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Session;
import net.model3.collections.ListX;
import net.model3.lang.SystemX;

public class GetCounts extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	@Override
	protected void run() throws Exception {

		SystemX.gcCycle();
		System.out.println("\n\n\n\n");
		SystemX.logMemoryUsage();
		List<Object> items = run2();
		SystemX.gcCycle();
		System.out.println("\n\n\n\n");
		SystemX.logMemoryUsage();
		// The second pass's result is discarded, so the following gc cycle can reclaim it.
		run2();

		SystemX.gcCycle();
		System.out.println("\n\n\n\n");
		System.out.println(items.size());
		SystemX.logMemoryUsage();
		items.toString();
	}

	List<Object> run2() throws Exception {
		Class<?>[] types = new Class<?>[]{
				BatchType.class,
				BusinessEntity.class,
				Company.class,
				Database.class,
				Division.class,
				DocumentType.class,
				EaxTask.class,
				EaxUserAccess.class,
				ISeries.class,
				Location.class,
				User.class,
				WorkflowNoteType.class,
				Rule.class,
				RuleOverride.class,
				XmlDescriptor.class
			};

		SystemX.logMemoryUsage();
		List<Object> items = ListX.create();

		Connection connection = CurrentSession.get().getConnection();
		for (Class<?> c : types){
			String tableName = BeanContainer.get().getContext(c).getTableName();
			String sql = "select count(*) from " + tableName;
			// Each statement and its result set are closed after the count is read.
			try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
				// count(*) returns exactly one row, so next is called once without checking its
				// result.
				rs.next();
				System.out.println(tableName + " - " + rs.getInt(1));
			}
			// selectAll runs through the same current session whose connection ran the counts.
			items.addAll(CurrentSession.get().selectAll(c));
		}
		Session s = CurrentSession.get();
		// The session is released from the context strategy before it is closed itself.
		CurrentSession.getSessionContextStrategy().close(s);
		s.close();
		return items;
	}
}
