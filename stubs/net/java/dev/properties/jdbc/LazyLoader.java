// Stand-in for net.java.dev.properties.jdbc.LazyLoader (bean-properties, not served by any registry): OnGet that loads a property's value from the database on first read.
package net.java.dev.properties.jdbc;

import net.java.dev.properties.events.OnGet;

public interface LazyLoader extends OnGet {
	/** The key values the load will use (the referenced bean's key, or the owner's key for a list). */
	Object[] getPrimaryKeyValues();
}
