package com.zalvario.tools.filetransfer.apps.work.bean;

/**
 * A file found by the scan: path is "0:/a/b.txt" for a private file and "1:/a/b.txt" for a public
 * one, size in bytes, time the last modification in epoch milliseconds.
 */
public class TrFile {
    private String path;
    private long size;
    private long time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
