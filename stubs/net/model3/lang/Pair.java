// Stand-in for net.model3.lang.Pair (not served by any registry): an immutable pair of values.
package net.model3.lang;

import java.io.Serializable;
import java.util.Objects;

public class Pair<L, R> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final L _left;
	private final R _right;

	public Pair(L left, R right) {
		_left = left;
		_right = right;
	}

	public static <L, R> Pair<L, R> create(L left, R right) {
		return new Pair<L, R>(left, right);
	}

	public L getLeft() {
		return _left;
	}

	public R getRight() {
		return _right;
	}

	@Override public boolean equals(Object o) {
		return o instanceof Pair && Objects.equals(_left, ((Pair<?, ?>) o)._left) && Objects.equals(_right, ((Pair<?, ?>) o)._right);
	}

	@Override public int hashCode() {
		return Objects.hash(_left, _right);
	}

	@Override public String toString() {
		return "(" + _left + ", " + _right + ")";
	}
}
