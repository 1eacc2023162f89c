/*
 * Exposes the list of supported OSS providers from OssService as an AJAX response.
 */
package com.zalvario.tools.filetransfer.apps.oss.action;

import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.zalvario.tools.filetransfer.apps.oss.comps.OssService;
import com.zalvario.tools.filetransfer.apps.oss.form.OssForm;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 适配服务商列表
 */
@Controller
@RequestMapping("/file-transfer/oss-service/*")
public class OssServiceAction extends BaseMobileAction {

    @Autowired
    private OssService ossService;

    /**
     * The provider list is stored under the key "list" and then returned through mobileAjaxReturn.
     */
    @RequestMapping("getOssServices.htm")
    public String getOssServices() {
        List<OssForm> list = ossService.getOssServices();
        this.setBean("list", list);
        return mobileAjaxReturn();
    }
}
