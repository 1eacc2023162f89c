package com.zalvario.tools.filetransfer.apps.oss.form;

import java.util.List;

/**
 * An OSS provider from oss-service.json: its id, the adapter class as driver and the config args
 * the adapter reads.
 */
public class OssForm {
    private String id;
    private String driver;
    private List<OssArgs> args;

    public String getId() {
        return id;
    }

    public String getDriver() {
        return driver;
    }

    public List<OssArgs> getArgs() {
        return args;
    }
}
