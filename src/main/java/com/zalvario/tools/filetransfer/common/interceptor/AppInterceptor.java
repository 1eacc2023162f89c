/*
 * Lets every request through: no logged-in user is looked up, and access is granted whatever the
 * namespace, method, user form or handler.
 */
package com.zalvario.tools.filetransfer.common.interceptor;

import com.lorrilio.framework.boot.forms.user.BaseUserForm;
import com.lorrilio.framework.boot.webs.mvc.interceptor.BaseInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不做登录校验，所有请求均放行
 */
public class AppInterceptor extends BaseInterceptor {

    public AppInterceptor(){
        super();
    }

    @Override
    protected BaseUserForm getLoginUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler) {
        // Always returns null, so no user is ever resolved for a request.
        return null;
    }

    @Override
    protected boolean isCanAccess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String namespace, String method, BaseUserForm userForm, Object handler) {
        // Grants access unconditionally, so a null user form is never refused here.
        return true;
    }

}
