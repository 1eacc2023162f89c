/*
 * Lets an HTTP client start, stop, reset and watch a file transfer run under /file-transfer/work/,
 * with all of the work handed to WorkService. start, stop and reset return the framework's mobile
 * AJAX result on success. A BaseException becomes an error result carrying its message and is not
 * logged, while any other exception is logged with its stack trace and then reported the same way.
 * status has no handler, so an exception while building the snapshot goes straight to the
 * framework.
 */
package com.zalvario.tools.filetransfer.apps.work.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.zalvario.tools.filetransfer.apps.work.bean.TransferStatus;
import com.zalvario.tools.filetransfer.apps.work.comps.WorkService;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/file-transfer/work/*")
public class WorkAction extends BaseMobileAction {

    private AtomicLong talFileCount = new AtomicLong(0);
    private AtomicLong unsendFileCount = new AtomicLong(0);
    private AtomicLong sendedFileCount = new AtomicLong(0);

    @Autowired
    private WorkService workService;

    @RequestMapping( "start.htm")
    public String start() {
        try {
            // Returns at once if a run is already active; otherwise the scan and the uploads run
            // on their own threads, so success here only means the run was launched.
            workService.start();
            return mobileAjaxReturn();
        } catch (BaseException e) {
            // Carries the service's own refusals, such as a reset while running, back to the
            // client as the error text.
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    @RequestMapping( "stop.htm")
    public String stop() {
        try {
            workService.stop();
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    @RequestMapping( "status.htm")
    public String status() {
        // A new snapshot is built on every call, so the client polls this endpoint to follow
        // progress.
        TransferStatus form = workService.getTransferStatus();
        setBean("bean", form);
        return mobileAjaxReturn();
    }

    @RequestMapping( "reset.htm")
    public String reset() {
        try {
            workService.reset();
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

}
