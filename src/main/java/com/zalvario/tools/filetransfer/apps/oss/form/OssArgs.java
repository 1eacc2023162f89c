package com.zalvario.tools.filetransfer.apps.oss.form;

/**
 * A config arg of a provider; isMust is 1 when it is required.
 */
public class OssArgs {
    private String name;
    private int isMust;

    public String getName() {
        return name;
    }

    public int getIsMust() {
        return isMust;
    }
}
