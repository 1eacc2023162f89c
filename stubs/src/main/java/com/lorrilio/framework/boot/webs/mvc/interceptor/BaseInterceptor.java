// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.webs.mvc.interceptor;

import com.lorrilio.framework.boot.forms.user.BaseUserForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Lets a request through only when the subclass grants access. For /a/b/c.htm the namespace is
 * "/a/b" and the method "c".
 */
public abstract class BaseInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        BaseUserForm user = getLoginUser(request, response, handler);
        String path = request.getServletPath();
        int slash = path.lastIndexOf('/');
        String namespace = path.substring(0, slash);
        String method = path.substring(slash + 1);
        int dot = method.lastIndexOf('.');
        if (dot > 0) {
            method = method.substring(0, dot);
        }
        if (isCanAccess(request, response, namespace, method, user, handler)) {
            return true;
        }
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return false;
    }

    protected abstract BaseUserForm getLoginUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler);

    protected abstract boolean isCanAccess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String namespace, String method, BaseUserForm userForm, Object handler);
}
