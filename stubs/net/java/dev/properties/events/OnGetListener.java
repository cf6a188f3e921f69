// Stand-in for net.java.dev.properties.events.OnGetListener (bean-properties, not served by any registry): a property that runs an OnGet callback on read.
package net.java.dev.properties.events;

public interface OnGetListener {
	OnGet getOnGet();

	void setOnGet(OnGet onGet);
}
