// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.utils.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class StringUtil {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * Null, or a value whose text is blank.
     */
    public static boolean isNull(Object value) {
        return null == value || value.toString().trim().isEmpty();
    }

    /**
     * True when at least one of the values is null or blank.
     */
    public static boolean isBlankOne(String... values) {
        for (String value : values) {
            if (isNull(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCollNull(Collection<?> coll) {
        return null == coll || coll.isEmpty();
    }

    public static boolean isCollNull(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }

    /**
     * Throws a BaseException with message when value is null or blank.
     */
    public static void checkInput(String value, String message) {
        if (isNull(value)) {
            throw new BaseException(message);
        }
    }

    public static String GUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static Gson buildFromGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    public static String toJson(Object value) {
        return buildFromGson().toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return buildFromGson().fromJson(json, clazz);
    }

    /**
     * A readable size in steps of 1024: 1536 gives "1.5 KB".
     */
    public static String byteToSize(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + " " + SIZE_UNITS[unit];
    }

    /**
     * A readable duration of ms milliseconds as hours:minutes:seconds, e.g. "01:02:03".
     */
    public static String toTime(long ms) {
        long seconds = ms / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
