// Stand-in for net.model3.json.GridConfig (not served by any registry): the columns of a data grid, written from this project's callers.
package net.model3.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Columns in the order added; a column is a property (context) describing one grid column. */
public class GridConfig {

	private final List<Object> _columns = new ArrayList<Object>();

	public void addColumns(Object... columns) {
		_columns.addAll(Arrays.asList(columns));
	}

	public List<Object> getColumns() {
		return _columns;
	}
}
