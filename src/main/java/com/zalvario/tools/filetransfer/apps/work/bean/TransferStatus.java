/*
 * Carries one snapshot of a transfer run from WorkService to the status endpoint: scan counts,
 * upload counts, speeds, remaining time, run time and percent done. WorkService sets status and
 * overTime, FileScanService fills the scan counts and TransferService fills the upload and speed
 * fields. When status is 0, neither service writes anything, so those fields stay null. Byte
 * totals and times are carried as display strings formatted by StringUtil, while the counts stay
 * numeric.
 */
package com.zalvario.tools.filetransfer.apps.work.bean;

public class TransferStatus {

    /**
     * WorkService uses 0 before any start, 1 while running, 2 after a stop and 100 when every
     * queued file has been handled.
     */
    private int status;
    
    /**
     * Every file the scan has counted so far, whether or not it needs sending.
     */
    private Long talFileCount;
    private String talFileSize;

    /**
     * Files skipped because the send cache already holds the same path, size and modification
     * time.
     */
    private Long hisFileCount;

    /**
     * Set to talFileCount minus hisFileCount, that is, the files queued for upload in this run.
     */
    private Long curFileCount;
    private String curFileSize;

    /**
     * Uploads that returned without error in this run.
     */
    private Long sendFileCount;
    private String sendFileSize;
    private Long errFileCount;

    /**
     * speed1 is files per second and speed2 is bytes per second, both measured over the last 2000
     * or fewer successful uploads; speeds is speed2 formatted as a size.
     */
    private Double speed1;
    private Double speed2;
    private String speeds;
    /**
     * leftTime is the remaining queued files divided by speed1, and overTime is the elapsed run
     * time.
     */
    private String leftTime;
    private String overTime;

    /**
     * A percentage with two decimals of (sent + failed) / curFileCount, for example 31.58.
     */
    private double progress;


    public Long getTalFileCount() {
        return talFileCount;
    }

    public void setTalFileCount(Long talFileCount) {
        this.talFileCount = talFileCount;
    }

    public String getTalFileSize() {
        return talFileSize;
    }

    public void setTalFileSize(String talFileSize) {
        this.talFileSize = talFileSize;
    }

    public Long getHisFileCount() {
        return hisFileCount;
    }

    public void setHisFileCount(Long hisFileCount) {
        this.hisFileCount = hisFileCount;
    }

    public Long getCurFileCount() {
        return curFileCount;
    }

    public String getCurFileSize() {
        return curFileSize;
    }

    public void setCurFileSize(String curFileSize) {
        this.curFileSize = curFileSize;
    }

    public Long getSendFileCount() {
        return sendFileCount;
    }

    public void setSendFileCount(Long sendFileCount) {
        this.sendFileCount = sendFileCount;
    }

    public String getSendFileSize() {
        return sendFileSize;
    }

    public void setSendFileSize(String sendFileSize) {
        this.sendFileSize = sendFileSize;
    }

    public Long getErrFileCount() {
        return errFileCount;
    }

    public void setErrFileCount(Long errFileCount) {
        this.errFileCount = errFileCount;
    }

    public Double getSpeed1() {
        return speed1;
    }

    public void setSpeed1(Double speed1) {
        this.speed1 = speed1;
    }

    public Double getSpeed2() {
        return speed2;
    }

    public void setSpeed2(Double speed2) {
        this.speed2 = speed2;
    }

    public String getSpeeds() {
        return speeds;
    }

    public void setSpeeds(String speeds) {
        this.speeds = speeds;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public void setCurFileCount(Long curFileCount) {
        this.curFileCount = curFileCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public double getProgress() {
        return progress;
    }
    public void setProgress(double progress) {
        this.progress = progress;
    }
}
