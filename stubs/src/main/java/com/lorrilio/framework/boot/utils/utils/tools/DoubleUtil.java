// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.utils.utils.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtil {

    /**
     * a op b in decimal arithmetic, op one of "+", "-", "*", "/", rounded half up to scale
     * decimals.
     */
    public static double precise(double a, double b, String op, int scale) {
        BigDecimal x = BigDecimal.valueOf(a);
        BigDecimal y = BigDecimal.valueOf(b);
        BigDecimal r;
        switch (op) {
            case "+":
                r = x.add(y);
                break;
            case "-":
                r = x.subtract(y);
                break;
            case "*":
                r = x.multiply(y);
                break;
            case "/":
                return x.divide(y, scale, RoundingMode.HALF_UP).doubleValue();
            default:
                throw new IllegalArgumentException("unknown operator " + op);
        }
        return r.setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
