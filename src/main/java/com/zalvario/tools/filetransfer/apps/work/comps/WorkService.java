/*
 * Controls the lifecycle of a run and holds its status and timing. start marks the run active
 * under a lock, records in the config that a run has happened, then starts the scan and the
 * transfer. The transfer's completion callback sets status 100 and freezes the run time, while
 * stop sets 2 and tells both services to stop. getTransferStatus builds a snapshot by calling the
 * scan service and then the transfer service, whose progress reads a count the scanner filled in.
 * reset clears the config and the send cache, and is refused while running.
 */
package com.zalvario.tools.filetransfer.apps.work.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.zalvario.tools.filetransfer.apps.conf.comps.ConfigFileService;
import com.zalvario.tools.filetransfer.apps.conf.comps.SendCacheService;
import com.zalvario.tools.filetransfer.apps.work.bean.TransferStatus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkService extends BaseBusiness {

    /**
     * 0 before any start, 1 running, 2 stopped, 100 finished; stop and the completion callback
     * change it under lock.
     */
    private volatile Integer status = 0;

    private final Object lock = new Object();

    private long startTime = 0;
    private long runTime = 0;
    @Autowired
    private FileScanService fileScanService;
    @Autowired
    private ConfigFileService configFileService;
    @Autowired
    private TransferService transferService;
    @Autowired
    private SendCacheService sendCacheService;

    public boolean checkIsFileServicePath(String path) {
        return fileScanService.checkIsFileServicePath(path);
    }

    public void start() {
        // Config is checked before the status changes, so a config failure leaves the status
        // untouched.
        configFileService.checkConfig();
        synchronized (lock) {
            if (status == 1) {
                return;
            }
            status = 1;
            configFileService.getConfig().setRuned(true);
            configFileService.saveConfig();
        }
        startTime = System.currentTimeMillis();
        runTime = 0;
        // Scan starts first, so its start clears the queue before the dispatcher polls it. A failed
        // scan stops the run.
        fileScanService.start(this::stop);
        transferService.start(() -> {
            synchronized (lock) {
                // Called from the dispatcher thread once every queued file has been handled.
                status = 100;
                runTime = System.currentTimeMillis()-startTime;
            }
        });
    }

    public void stop() {
        synchronized (lock) {
            // Only a running transfer is stopped, so an idle or finished one keeps its status and
            // run time.
            if (status != 1) {
                return;
            }
            runTime = System.currentTimeMillis()-startTime;
            fileScanService.stop();
            transferService.stop();
            status = 2;
        }
    }

    public TransferStatus getTransferStatus() {
        TransferStatus form = new TransferStatus();
        form.setStatus(status);
        if (1 == status) {
            // The run time is refreshed on each read while running, and stays fixed once the run
            // has stopped or finished.
            runTime = System.currentTimeMillis()-startTime;
        }
        if (0 != status ) {
            form.setOverTime(StringUtil.toTime(runTime));
        }
        fileScanService.fillStatus(form);
        transferService.fillStatus(form);
        return form;
    }

    public void reset() {
        // Statuses 0, 2 and 100 all allow a reset, which wipes the send cache so the next run
        // sends every file again.
        if (status == 1) {
            BaseException.throwException("当前服务正在运行，不可重置");
        }
        configFileService.reset();
        sendCacheService.reset();
    }
}
