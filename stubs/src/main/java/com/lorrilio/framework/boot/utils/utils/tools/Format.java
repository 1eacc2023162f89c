// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.utils.utils.tools;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class Format {

    public static Date dateAdd(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /**
     * Formats n with a DecimalFormat pattern: ("00", 7) gives "07".
     */
    public static String format(String pattern, long n) {
        return new DecimalFormat(pattern).format(n);
    }
}
