// Stand-in for net.java.dev.properties.jdbc.cache.CacheEntryFetchByPk (bean-properties, not served by any registry): a class and key (equal by value), with the bean fetched for it.
package net.java.dev.properties.jdbc.cache;

import java.io.Serializable;
import java.util.Arrays;

public class CacheEntryFetchByPk implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Class<?> _cacheClass;
	private final Object[] _key;
	private final transient Object _value;

	public CacheEntryFetchByPk(Class<?> cacheClass, Object[] key) {
		this(cacheClass, key, null);
	}

	/** value: the bean found for the key, null when the fetch found nothing. */
	public CacheEntryFetchByPk(Class<?> cacheClass, Object[] key, Object value) {
		_cacheClass = cacheClass;
		_key = key == null ? new Object[0] : key.clone();
		for (int i = 0; i < _key.length; i++) {
			_key[i] = normalize(_key[i]);
		}
		_value = value;
	}

	/** Integral numbers compare as Long and strings without trailing blanks, as keys read from CHAR and DECIMAL columns. */
	static Object normalize(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		}
		if (value instanceof java.math.BigDecimal) {
			java.math.BigDecimal d = (java.math.BigDecimal) value;
			if (d.signum() == 0 || d.stripTrailingZeros().scale() <= 0) {
				try {
					return d.longValueExact();
				} catch (ArithmeticException e) {
					return d;
				}
			}
		}
		if (value instanceof java.math.BigInteger && ((java.math.BigInteger) value).bitLength() < 64) {
			return ((java.math.BigInteger) value).longValue();
		}
		if (value instanceof String) {
			String s = (String) value;
			int end = s.length();
			while (end > 0 && s.charAt(end - 1) == ' ') {
				end--;
			}
			return s.substring(0, end);
		}
		return value;
	}

	public Class<?> getCacheClass() {
		return _cacheClass;
	}

	public Object getValue() {
		return _value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CacheEntryFetchByPk)) {
			return false;
		}
		CacheEntryFetchByPk other = (CacheEntryFetchByPk) o;
		return _cacheClass.equals(other._cacheClass) && Arrays.deepEquals(_key, other._key);
	}

	@Override
	public int hashCode() {
		return 31 * _cacheClass.hashCode() + Arrays.deepHashCode(_key);
	}

	@Override
	public String toString() {
		return _cacheClass.getSimpleName() + Arrays.toString(_key);
	}
}
