/*
 * Plain settings holder that ConfigFileService reads from and writes to its JSON config file. The
 * oss map is free-form: ConfigFileService looks up its serviceId entry and hands the whole map to
 * the OSS adapter.
 */
package com.zalvario.tools.filetransfer.apps.conf.bean;

import java.util.Map;

/**
 * 配置参数
 */
public class RootConfig {
    /**
     * 谷神平台服务地址
     */
    private String fileservicePath;

    /**
     * 附件存储方案 OSS配置信息
     * eg: {
     * endpoint: ""
     * }
     */
    private Map<String, Object> oss;

    private boolean isRuned;

    public String getFileservicePath() {
        return fileservicePath;
    }

    public void setFileservicePath(String fileservicePath) {
        this.fileservicePath = fileservicePath;
    }

    public Map<String, Object> getOss() {
        return oss;
    }

    public void setOss(Map<String, Object> oss) {
        this.oss = oss;
    }

    public boolean isRuned() {
        return isRuned;
    }

    public void setRuned(boolean isRuned) {
        this.isRuned = isRuned;
    }
}
