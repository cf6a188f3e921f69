// Stand-in for net.java.dev.properties.events.PropertyListener (bean-properties, not served by any registry): told of each property change.
package net.java.dev.properties.events;

import java.io.Serializable;

import net.java.dev.properties.BaseProperty;

public interface PropertyListener extends Serializable {
	/** sequence is the changed index of an indexed property, -1 for a whole-value change. */
	void propertyChanged(BaseProperty<?> source, Object oldValue, Object newValue, int sequence);
}
