/*
 * Exact decimal arithmetic on amounts, avoiding binary floating-point rounding.
 */
package com.sf.sdk.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class CurrencyUtils {

    /**
     * Decimal division, e.g. divide(990000, 1E06) gives 0.99.
     */
    public static BigDecimal divide(long amount, double divisor) {
        // DECIMAL64 rounds to 16 significant digits, so a non-terminating quotient such as 1/3 is
        // rounded instead of throwing ArithmeticException.
        return BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(divisor), MathContext.DECIMAL64);
    }
}
