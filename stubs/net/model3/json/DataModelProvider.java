// Stand-in for net.model3.json.DataModelProvider (not served by any registry): supplies grid columns per bean class, written from this project's callers.
package net.model3.json;

public interface DataModelProvider {

	void setColumnsForView(Class<?> beanClass, String viewName, GridConfig config);
}
