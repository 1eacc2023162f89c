// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.webs.utils;

public class HttpUtils {

    /**
     * The folder the program runs in.
     */
    public static String getWebAppRealPath() {
        return System.getProperty("user.dir");
    }
}
