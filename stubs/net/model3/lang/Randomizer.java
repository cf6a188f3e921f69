// Stand-in for net.model3.lang.Randomizer (not served by any registry): random choices written from this project's callers.
package net.model3.lang;

import java.util.List;
import java.util.Random;

public class Randomizer {
	private final Random _random = new Random();

	/** A uniformly chosen element of the non-empty list. */
	public <T> T getItem(List<T> items) {
		return items.get(_random.nextInt(items.size()));
	}
}
