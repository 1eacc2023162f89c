// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.webs.action;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base of controllers answering ajax calls. The beans set during a request are kept in the
 * request. The ajax answers write a JSON body and return null; with the status declared here,
 * Spring MVC then takes the request as handled and looks up no view, while a returned view name
 * is still rendered.
 */
@ResponseStatus(HttpStatus.OK)
public abstract class BaseMobileAction {
    private static final String BEANS = BaseMobileAction.class.getName() + ".beans";

    protected final Logger log = LoggerFactory.getLogger(getClass());

    private ServletRequestAttributes current() {
        return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> beans() {
        HttpServletRequest request = current().getRequest();
        Map<String, Object> beans = (Map<String, Object>) request.getAttribute(BEANS);
        if (null == beans) {
            beans = new LinkedHashMap<>();
            request.setAttribute(BEANS, beans);
        }
        return beans;
    }

    protected void setBean(String name, Object value) {
        beans().put(name, value);
    }

    protected String getParameter(String name) {
        return current().getRequest().getParameter(name);
    }

    /**
     * The request's parameters; with single, the first value of each, else all values.
     */
    protected Map<String, Object> getParameterMap(boolean single) {
        Map<String, Object> map = new HashMap<>();
        current().getRequest().getParameterMap().forEach((k, v) -> map.put(k, single ? v[0] : v));
        return map;
    }

    /**
     * Answers {"success":true,"data":{the beans set}}.
     */
    protected String mobileAjaxReturn() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", beans());
        return writeJson(result);
    }

    /**
     * Answers {"success":false,"message":message}.
     */
    protected String errAjaxResult(String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", false);
        result.put("message", message);
        return writeJson(result);
    }

    private String writeJson(Map<String, Object> result) {
        HttpServletResponse response = current().getResponse();
        response.setContentType("application/json;charset=UTF-8");
        try {
            response.getWriter().write(StringUtil.toJson(result));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }
}
