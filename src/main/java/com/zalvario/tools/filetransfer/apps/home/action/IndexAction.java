/*
 * Serves the home page: a request to index.htm under /file-transfer/home returns the view path
 * /pages/home/home.htm for rendering.
 */
package com.zalvario.tools.filetransfer.apps.home.action;

import com.lorrilio.framework.boot.webs.action.BaseMobileAction;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * index
 */
@Controller
@RequestMapping("/file-transfer/home/*")
public class IndexAction extends BaseMobileAction {
    private static final String PAGE_PATH = "/pages/home";

    private static final String HOME_PAGE = PAGE_PATH + "/home.htm";

    @RequestMapping("index.htm")
    public String index() {
        return HOME_PAGE;
    }
}
