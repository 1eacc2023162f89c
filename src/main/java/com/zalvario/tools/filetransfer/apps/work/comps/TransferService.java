/*
 * Runs one upload pass for each start. A dispatcher thread polls FileScanService's queue while
 * fewer than ten uploads are active and sleeps 200 ms whenever it cannot submit. Each tagged path
 * is resolved against the private or public root and sent with putFile or putWebFile. One lock
 * covers the counters, the speed window and the pending results, and fillStatus takes the same
 * lock to compute speed, remaining time and progress. The pass ends when the queue is empty and
 * the scan is complete, or when stop is set, and either way it waits for in-flight uploads before
 * the last cache flush.
 */
package com.zalvario.tools.filetransfer.apps.work.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.zalvario.tools.filetransfer.apps.adapters.OssAdapter;
import com.zalvario.tools.filetransfer.apps.conf.comps.ConfigFileService;
import com.zalvario.tools.filetransfer.apps.conf.comps.SendCacheService;
import com.zalvario.tools.filetransfer.apps.work.bean.TrFile;
import com.zalvario.tools.filetransfer.apps.work.bean.TransferStatus;
import com.zalvario.tools.filetransfer.apps.work.comps.event.TransferEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Drains FileScanService's queue on a dispatcher thread and uploads each file on a pool of
 * threadCount workers. Successes are written to the send cache in batches.
 */
@Component
public class TransferService extends BaseBusiness {

    private volatile boolean isStop = false;

    /**
     * Guards the counters, results, sendlist and changes to activeUploads.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * The pool is static, so one set of ten worker threads serves every run of this component.
     */
    private static final int threadCount = 10;

    private static final ExecutorService threads = Executors.newFixedThreadPool(threadCount);

    private long errTransferCount=0;
    private long errTransferSize=0;

    private long sendFileCount=0;
    private long sendFileSize=0;

    /**
     * Uploads submitted and not yet finished. The dispatcher only submits below threadCount, so at
     * most 10 run at once.
     */
    private volatile int activeUploads = 0;

    /**
     * These are captured in start, so each upload in a run uses the adapter and roots that were
     * current when the run began.
     */
    private OssAdapter ossAdapter;
    private String privatePath;
    private String publicPath;

    /**
     * Holds successes not yet written to the send cache; saveTransferLog swaps in a new list
     * rather than clearing this one.
     */
    private List<TrFile> results = new ArrayList<>();

    /**
     * A sliding window of the last 2000 or fewer successful uploads, used only for speed.
     */
    private List<SendSpeed> sendlist = new ArrayList<>();
    private double speed1;
    private double speed2;

    /**
     * Runs once, when a pass ends normally; a stopped pass never calls it.
     */
    private TransferEvent event;

    @Autowired
    private FileScanService fileScanService;

    @Autowired
    private ConfigFileService configFileService;

    @Autowired
    private SendCacheService sendCacheService;

    public void start(TransferEvent event) {
        this.event = event;
        isStop = false;
        errTransferCount = 0;
        errTransferSize = 0;
        sendFileCount = 0;
        sendFileSize = 0;

        ossAdapter = configFileService.createOssService();
        privatePath = fileScanService.getPrivateFilePath();
        publicPath = fileScanService.getPublicFilePath();

        speed1 = 0;
        speed2 = 0;

        results.clear();
        sendlist.clear();

        new Thread(() -> {
            try {
                transfer();
            } catch (Exception e) {
                // The "stop" exception also ends the dispatcher here; it is only logged, and event
                // is not run.
                log.error(e.getMessage());
            }
        }).start();
    }

    public void stop() {
        isStop = true;
    }

    public void fillStatus(TransferStatus form) {
        // A form for a run that never started keeps null upload fields.
        if (form.getStatus() == 0) {
            return;
        }
        try {
            lock.lock();
            form.setSendFileCount(sendFileCount);
            form.setSendFileSize(StringUtil.byteToSize(sendFileSize));
            form.setErrFileCount(errTransferCount);

            form.setSpeed1(speed1);
            form.setSpeed2(speed2);
            form.setSpeeds(StringUtil.byteToSize((long)speed2));

            // Reads the count FileScanService.fillStatus put in the form, so that call has to come
            // first.
            long curFileCount = form.getCurFileCount();
            long c = curFileCount - sendFileCount- errTransferCount;
            // Skipped while no speed has been measured, which avoids dividing by zero and leaves
            // leftTime null.
            if (Double.valueOf(speed1).compareTo(Double.valueOf(0)) != 0) {
                // For example, 380 queued minus 100 sent minus 20 failed leaves 260; at 2.5
                // files/s that is 104 s, or 104000 ms before formatting.
                double leftTime = DoubleUtil.precise(c, speed1, "/", 6);
                leftTime = DoubleUtil.precise(leftTime, 1000, "*", 0);
                form.setLeftTime(StringUtil.toTime((long) leftTime));
            }

            // For example, (100 + 20) / 380 = 0.3158, which multiplied by 100 gives 31.58 percent.
            if (curFileCount > 0) {
                c = sendFileCount + errTransferCount;
                double progress = DoubleUtil.precise(c, curFileCount, "/", 4);
                progress = DoubleUtil.precise(progress, 100, "*", 2);
                form.setProgress(progress);
            }

        } finally {
            lock.unlock();
        }
    }

    private void transfer() {
        BlockingQueue<TrFile> queues = fileScanService.getQueues();
        while (true) {
            if (isStop) {
                // Uploads in flight finish first, so every success of the run reaches the send cache.
                while (activeUploads > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {}
                }
                saveTransferLog();
                BaseException.throwException("stop");
            }

            try {
                lock.lock();
                // Successes go to the send cache once more than 1000 build up, and once more at
                // completion or stop.
                if (results.size() > 1000) {
                    // The lock is reentrant, so this call can take it again while the current
                    // thread already holds it.
                    saveTransferLog();
                }
            } finally {
                lock.unlock();
            }

            // Only this thread submits work, so checking the count and then submitting cannot
            // exceed ten uploads.
            if (activeUploads < threadCount) {
                TrFile file = queues.poll();
                if (null != file) {
                    // The count is raised before execute, so a task that finishes at once cannot
                    // lower it first.
                    lock.lock();
                    activeUploads++;
                    lock.unlock();
                    threads.execute(() -> {
                        try {
                            // A missing local file makes doTransfer return normally, so that file
                            // is counted as sent and written to the cache.
                            doTransfer(file);
                            addTransferOk(file);
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                            lock.lock();
                            errTransferCount+=1;
                            errTransferSize+=file.getSize();
                            lock.unlock();
                            // The finally block still runs after this return, so a failed upload
                            // also releases its slot.
                            return;
                        } finally {
                            lock.lock();
                            activeUploads--;
                            lock.unlock();
                        }
                    });
                    // Skips the sleep, so files are handed out back to back until ten are active
                    // or the queue is empty.
                    continue;
                } else {
                    // An empty queue alone does not end the pass, because the scan may still add
                    // more files.
                    if (fileScanService.isComplete()) {

                        // 等待所有传输线程结束
                        while (true) {
                            if (activeUploads>0) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                                continue;
                            }
                            break;
                        }

                        // 保存传输记录
                        saveTransferLog();

                        if (null != event) {
                            event.run();
                        }
                        break;
                    }
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {}
        }
    }

    private void addTransferOk(TrFile file) {
        try {
            lock.lock();
            sendFileCount+=1;
            sendFileSize+=file.getSize();
            results.add(file);
            // 按最近 2000 个文件计算传输速度
            sendlist.add(new SendSpeed(file.getSize()));
            while (sendlist.size() > 2000) {
                sendlist.remove(0);
            }
            // Seconds from the oldest entry in the window to now. For the first upload this is
            // about 0, so the method returns and the speeds stay unchanged.
            long elapsed = System.currentTimeMillis() - sendlist.get(0).time;
            double time = DoubleUtil.precise(elapsed, 1000, "/", 2);
            if (time <= 0) {
                return;
            }
            long talsize = 0;
            for (SendSpeed item : sendlist) {
                talsize += item.size;
            }
            // For example, 2000 files in a window spanning 40 s gives speed1 = 50 files/s, with
            // speed2 the window's bytes divided by 40.
            speed1 = DoubleUtil.precise(sendlist.size(), time, "/", 2);
            speed2 = DoubleUtil.precise(talsize, time, "/", 4);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stamps the completion time when it is created, and addTransferOk creates it right after each
     * successful upload.
     */
    private class SendSpeed {

        private long time = System.currentTimeMillis();
        private long size;

        public SendSpeed(long size) {
            this.size = size;
        }
    }

    /**
     * 保存传输日志
     */
    private void saveTransferLog() {

        List<TrFile> files =  null;
        try {
            // The swap happens under the lock, so uploads keep adding to a fresh list while the
            // old one is written to the cache.
            lock.lock();
            files = results;
            results = new ArrayList<>();
        } finally {
            lock.unlock();
        }
        Map<Integer, List<String>> savemap = new HashMap<>();
        for (TrFile file : files) {
            int hashCode = sendCacheService.getHashCode(file.getPath());
            List<String> ls = savemap.get(hashCode);
            if (null == ls) {
                ls = new ArrayList<>();
                savemap.put(hashCode, ls);
            }
            // Each entry joins path, modification time and size with ':', for example
            // "0:/a/b.txt:<time>:2048".
            ls.add(file.getPath()+":"+file.getTime()+":"+file.getSize());
        }
        // One saveSendCache call for each hash group in this batch.
        for (Integer hashCode : savemap.keySet()) {
            sendCacheService.saveSendCache(hashCode, savemap.get(hashCode));
        }
    }

    /**
     * 执行传输
     */
    private void doTransfer(TrFile file) {

        // "0:/a/b.txt" splits at its first ':' into head "0" and "/a/b.txt", which is appended to
        // the matching root.
        String[] parts = file.getPath().split(":", 2);
        String head = parts[0];
        String path = parts[1];
        if ("0".equals(head)) {
            File localfile = new File(privatePath + path);
            // A file deleted after the scan is skipped without an exception.
            if (!localfile.exists()) {
                return;
            }
            ossAdapter.putFile(path, localfile);
        } else if ("1".equals(head)) {
            File localfile = new File(publicPath + path);
            if (!localfile.exists()) {
                return;
            }
            ossAdapter.putWebFile(path, localfile);
        } else {
            BaseException.throwException("不支持类型[{}]文件", head);
        }
    }
}
