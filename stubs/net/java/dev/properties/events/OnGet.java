// Stand-in for net.java.dev.properties.events.OnGet (bean-properties, not served by any registry): callback run when a property is read, e.g. a lazy loader.
package net.java.dev.properties.events;

import java.io.Serializable;

import net.java.dev.properties.RProperty;

public interface OnGet extends Serializable {
	void onGet(RProperty<?> property);
}
