// Stand-in for net.model3.collections.CaseInsensitiveSetWrapper (not served by any registry): a set of strings compared without regard to case.
package net.model3.collections;

import java.util.TreeSet;

public class CaseInsensitiveSetWrapper extends TreeSet<String> {
	private static final long serialVersionUID = 1L;

	public CaseInsensitiveSetWrapper() {
		super(String.CASE_INSENSITIVE_ORDER);
	}
}
