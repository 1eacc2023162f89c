/*
 * Handles the web requests that read and change the tool's configuration held by
 * ConfigFileService. getConfig returns the current RootConfig. saveOssConfig builds an OSS
 * settings map from the request, checked against the argument list that OssService gives for the
 * chosen provider, then tests it, and only after that stores and saves it. saveFileservicePath
 * stores a directory once WorkService accepts it. Each save sets a value on ConfigFileService and
 * then calls saveConfig, and a failure comes back as an error result rather than as a thrown
 * exception.
 */
package com.zalvario.tools.filetransfer.apps.conf.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.zalvario.tools.filetransfer.apps.conf.bean.RootConfig;
import com.zalvario.tools.filetransfer.apps.conf.comps.ConfigFileService;
import com.zalvario.tools.filetransfer.apps.oss.comps.OssService;
import com.zalvario.tools.filetransfer.apps.oss.form.OssArgs;
import com.zalvario.tools.filetransfer.apps.oss.form.OssForm;
import com.zalvario.tools.filetransfer.apps.work.comps.WorkService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/file-transfer/config/*")
public class ConfigAction extends BaseMobileAction {

    @Autowired
    private WorkService workService;
    @Autowired
    private ConfigFileService configFileService;
    @Autowired
    private OssService ossService;

    /**
     * Returns the whole configuration under the key "config" in the ajax response.
     */
    @RequestMapping("getConfig.htm")
    public String getConfig() {
        RootConfig config = configFileService.getConfig();
        setBean("config", config);
        return mobileAjaxReturn();
    }

    @RequestMapping("saveOssConfig.htm")
    public String saveOssConfig() {
        Map<String, Object> form = getParameterMap(true);
        String serviceId = (String) form.get("serviceId");
        if (StringUtil.isNull(serviceId)) {
            return errAjaxResult("请选择OSS服务商");
        }
        try {
            Map<String, Object> ossconfig = new HashMap<>();
            OssForm ossinfo = ossService.getOssInfo(serviceId);
            if (null == ossinfo) {
                return errAjaxResult("OSS服务商编码无效");
            }
            // The new settings are collected in a map of their own, so an unknown id, a missing
            // required arg or a failed test leaves the current settings as they were.
            for (OssArgs arg : ossinfo.getArgs()) {
                String id = arg.getName();
                Object v = form.get(id);
                // Only args marked isMust == 1 are enforced. For example, if the provider lists
                // endpoint as required and region as optional, a form without region still passes
                // and stores region as null, while a form without endpoint throws and is caught
                // below.
                if (arg.getIsMust() == 1 && StringUtil.isNull(v)) {
                    BaseException.throwException("参数[{}]未设置", id);
                }
                ossconfig.put(id, v);
            }
            // Added after the loop, so it overrides any provider arg with the same name, and the
            // saved map records which provider it belongs to.
            ossconfig.put("serviceId", serviceId);
            // The new settings are tested before they replace the current ones and are written.
            ossService.doConfigTest(ossinfo, ossconfig);
            configFileService.setOss(ossconfig);
            configFileService.saveConfig();
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    @RequestMapping("saveFileservicePath.htm")
    public String saveFileservicePath() {
        String path = getParameter("filePath");
        try {
            // The path is checked before it is stored, so a rejected directory leaves the saved
            // config as it was.
            if(!workService.checkIsFileServicePath(path)) {
                return errAjaxResult("目录不是星河文件服务目录，请核实");
            }
            configFileService.setFileservicePath(path);
            configFileService.saveConfig();
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }
}
