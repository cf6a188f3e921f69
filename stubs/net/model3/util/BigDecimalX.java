// Stand-in for net.model3.util.BigDecimalX (not served by any registry): BigDecimal constants used by this project.
package net.model3.util;

import java.math.BigDecimal;

public class BigDecimalX {
	public static final BigDecimal ZERO = BigDecimal.ZERO;
}
