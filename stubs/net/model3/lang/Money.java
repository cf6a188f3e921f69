// Stand-in for net.model3.lang.Money (not served by any registry): an immutable amount of money (two decimals).
package net.model3.lang;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Money implements Serializable, Comparable<Money> {
	private static final long serialVersionUID = 1L;
	public static final Money ZERO = new Money(BigDecimal.ZERO);

	private final BigDecimal _amount;

	public Money(BigDecimal amount) {
		_amount = amount.setScale(2, RoundingMode.HALF_EVEN);
	}

	/** Read back from its text form (toString), e.g. by the ORM's object-to-string column handler. */
	public Money(String amount) {
		this(new BigDecimal(amount.trim()));
	}

	@Override public int compareTo(Money o) {
		return _amount.compareTo(o._amount);
	}

	@Override public boolean equals(Object o) {
		return o instanceof Money && ((Money) o)._amount.equals(_amount);
	}

	@Override public int hashCode() {
		return _amount.hashCode();
	}

	@Override public String toString() {
		return _amount.toPlainString();
	}
}
