/*
 * Walks the configured file service's private and public trees on a background thread. Each
 * regular file becomes a TrFile whose path is "0:" or "1:" followed by its path relative to the
 * root. Collected files are checked against SendCacheService one hash group at a time. Files not
 * already recorded with the same size and time are put on sendQueues, which TransferService drains
 * while the walk continues. The counters grow as batches are checked and are read by fillStatus;
 * isComplete turns true only after the whole walk and the final batch.
 */
package com.zalvario.tools.filetransfer.apps.work.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.zalvario.tools.filetransfer.apps.conf.comps.ConfigFileService;
import com.zalvario.tools.filetransfer.apps.conf.comps.SendCacheService;
import com.zalvario.tools.filetransfer.apps.work.bean.TrFile;
import com.zalvario.tools.filetransfer.apps.work.bean.TransferStatus;
import com.zalvario.tools.filetransfer.apps.work.comps.event.TransferEvent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileScanService extends BaseBusiness {

    /**
     * Volatile because stop() runs on a request thread while the scan thread reads it at every
     * path it visits.
     */
    private volatile boolean isStop = false;

    /**
     * TransferService treats an empty queue plus this flag as the end of the run.
     */
    private volatile boolean isComplete = false;

    private Thread scanThread;

    /**
     * Written only by the scan thread inside parseFiles, and read by fillStatus for the status
     * page.
     */
    private long talFileCount = 0;
    private long talFileSize = 0;
    private long hisFileCount = 0;
    private long curFileSize = 0;

    /**
     * Unbounded queue handed to TransferService through getQueues; the scan only adds to it and
     * the dispatcher only polls it.
     */
    private BlockingQueue<TrFile> sendQueues = new LinkedBlockingQueue<>();

    @Autowired
    private ConfigFileService configFileService;

    @Autowired
    private SendCacheService sendCacheService;

    /**
     * Counters and queue are reset before the thread starts, so a status read right after start
     * shows this run's values. A scan still ending after a stop is waited for first. A scan that
     * fails, rather than being stopped, calls onFail.
     */
    public void start(TransferEvent onFail) {
        if (null != scanThread) {
            try {
                scanThread.join();
            } catch (InterruptedException e) {}
        }
        isStop = false;
        isComplete = false;
        talFileCount = 0;
        hisFileCount = 0;
        talFileSize= 0;
        curFileSize = 0;
        sendQueues.clear();

        scanThread = new Thread(() -> {
            try {
                // A stop makes scan() throw "stop", so isComplete stays false for a stopped run.
                scan();
                isComplete = true;
            } catch (Exception e) {
                log.error(e.getMessage());
                // The stop exception also lands here; isStop keeps a requested stop from being
                // reported as a failure.
                if (!isStop) {
                    onFail.run();
                }
            }
        });
        scanThread.start();
    }

    public void stop() {
        isStop = true;
    }

    public void fillStatus(TransferStatus form) {
        // Before any start, the form's count fields are left null.
        if (form.getStatus() == 0) {
            return;
        }
        form.setTalFileCount(talFileCount);
        form.setTalFileSize(StringUtil.byteToSize(talFileSize));
        form.setHisFileCount(hisFileCount);
        // For example, 500 files scanned of which 120 are already in the cache gives 380 to send.
        Long curFileCount = talFileCount - hisFileCount;
        form.setCurFileCount(curFileCount);
        form.setCurFileSize(StringUtil.byteToSize(curFileSize));
    }

    public boolean isComplete() {
        return isComplete;
    }

    public BlockingQueue<TrFile> getQueues() {
        return sendQueues;
    }

    /**
     * 扫描私有及公共文件目录，"0" 标识私有文件，"1" 标识公共文件
     */
    private void scan() {

        // If the config file is missing, getPrivateFilePath returns null and the length call below
        // throws, which the thread's catch turns into onFail.
        String privatePath = getPrivateFilePath();
        String publicPath = getPublicFilePath();
        List<TrFile> files = new ArrayList<>();
        List<String> ignores = new ArrayList<>();
        // Ignore entries are compared as exact strings against path + "/" + name and are applied
        // only at the root level, because deeper calls pass no ignore list.
        ignores.add(privatePath + "/temp");
        // headlen is the root's length, so the stored path keeps its leading slash: root "/srv/fs"
        // and file "/srv/fs/a/b.txt" give "0:/a/b.txt".
        scan(privatePath, files, privatePath.length(), "0", ignores);

        ignores.clear();
        ignores.add(publicPath + "/META-INF");
        ignores.add(publicPath + "/WEB-INF");
        ignores.add(publicPath + "/index.html");
        ignores.add(publicPath + "/https:");
        ignores.add(publicPath + "/temp");
        scan(publicPath, files, publicPath.length(), "1", ignores);

        // Checks whatever is left below the batch thresholds once both trees are walked.
        parseFiles(files);
    }
    /**
     * Used for every level below the root, so nested entries are never ignored.
     */
    private void scan(String path, List<TrFile> files, int headlen, String head) {
        scan(path, files, headlen, head,null);
    }
    private void scan(String path, List<TrFile> files, int headlen, String head, List<String> ignores) {

        if (headlen <= 0) {
            BaseException.throwException("请传值父级地址");
        }
        if (StringUtil.isNull(head)) {
            BaseException.throwException("请传值头部标识");
        }
        File file = new File(path);
        // Checked once per visited path, so a stop aborts the walk by throwing up to the thread's
        // catch.
        if (isStop) {
            BaseException.throwException("stop");
        }
        if (file.isFile()) {
            TrFile result = new TrFile();
            result.setPath(head+":"+path.substring(headlen));
            result.setSize(file.length());
            result.setTime(file.lastModified());
            files.add(result);
            // 发送队列为空时小批量处理，尽快提供待发送文件；否则积累到较大批量再处理
            if (sendQueues.isEmpty()) {
                // parseFiles empties the list of every hash group, so after a flush the batch
                // count starts again from zero.
                if (files.size() > 100) {
                    parseFiles(files);
                }
            } else if (files.size() > 10000) {
                parseFiles(files);
            }
            return;
        }
        // listFiles gives null for paths it cannot list, and those entries are skipped without
        // error.
        if (file.listFiles() == null) {
            return;
        }
        for (File f : file.listFiles()) {
            String filepath = path + "/" + f.getName();
            if (null != ignores) {
                if (ignores.contains(filepath)) {
                    continue;
                }
            }
            scan(filepath, files, headlen,head);
        }
    }

    /**
     * 按哈希分组与发送缓存比对，未发送的文件加入发送队列，并从列表中移除已处理的文件。
     */
    private void parseFiles(List<TrFile> files) {

        // Ends the recursion: each call removes at least the group of files.get(0), so the depth
        // equals the number of distinct hash groups in the batch.
        if (files.isEmpty()) {
            return;
        }
        // The cache is loaded once per hash group rather than once per file.
        int firstHashCode = sendCacheService.getHashCode(files.get(0).getPath());
        Map<String, TrFile> sendcache = sendCacheService.loadSendCache(firstHashCode);
        // Walks backwards so that remove(i) shifts only indices that have already been visited.
        for (int i = files.size() - 1; i >= 0; i--) {
            TrFile file = files.get(i);
            int hashCode = sendCacheService.getHashCode(file.getPath());
            if (firstHashCode != hashCode) {
                continue;
            }
            files.remove(i);
            talFileSize += file.getSize();
            talFileCount += 1;
            // A null cache means nothing in this group was recorded, so every file in it is
            // queued.
            if (null != sendcache) {
                if (checkFileIsSend(file, sendcache)) {
                    hisFileCount += 1;
                    continue;
                }
            }
            curFileSize += file.getSize();
            sendQueues.add(file);
        }
        // 处理剩余其他哈希分组的文件
        parseFiles(files);
    }

    /**
     * A file counts as sent only when path, size and modification time all match, so an edited
     * file is sent again.
     */
    private boolean checkFileIsSend(TrFile file, Map<String, TrFile> sendcache) {
        TrFile sendfile = sendcache.get(file.getPath());
        if (null == sendfile) {
            return false;
        }
        if (sendfile.getSize() != file.getSize()) {
            return false;
        }
        return (sendfile.getTime() == file.getTime());
    }

    public static void main(String[] args) {
        String p = "D:\\apache-tomcat-9.0.107\\webapps\\fileservice";
        System.out.print(p.getBytes().length);
    }

    public boolean checkIsFileServicePath(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        dir = new File(path + "/WEB-INF/classes/config", "fs-config.properties");
        if (!dir.exists()) {
            return false;
        }
        return true;
    }

    /**
     * A missing or non-"2" ftp.root-path-level gives <root>/WEB-INF/files. The value "2" moves it
     * beside the server: root "/opt/tomcat/webapps/fs" gives "/opt/tomcat/files/fs/files".
     */
    public String getPrivateFilePath() {
        String path = configFileService.getFileservicePath();
        File dir = new File(path + "/WEB-INF/classes/config", "fs-config.properties");
        if (!dir.exists()) {
            return null;
        }
        Properties p = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(dir);
            p.load(in);
        } catch (Exception e) {
            log.error(e.getMessage());
            BaseException.throwException("读取配置文件失败：{}", e.getMessage());
        } finally {
            FileUtil.close(in);
        }
        String v = (String) p.get("ftp.root-path-level");
        if (StringUtil.isNull(v) || !StringUtil.equals("2", v)) {
            return path + "/WEB-INF/files";
        }
        dir = new File(path);
        path = dir.getParentFile().getParentFile().getPath();
        path = path + "/files/" + dir.getName() + "/files";
        return path;
    }

    /**
     * The public root is the file service directory itself, which is why the public scan ignores
     * WEB-INF, META-INF and similar top-level entries.
     */
    public String getPublicFilePath() {
        return configFileService.getFileservicePath();
    }

}
