/*
 * Opens a server-sent event stream for each subscriber, despite the websocket path. It registers
 * the stream in SocketCache so that later sendAll calls reach it.
 */
package com.zalvario.tools.filetransfer.apps.websocket.action;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.zalvario.tools.filetransfer.apps.websocket.bean.SocketCache;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 基于SSE推送
 */
@Controller
@RequestMapping("/file-transfer/websocket/*")
public class WebsocketAction extends BaseMobileAction {
    @GetMapping("subscribe.htm")
    public SseEmitter subscribe() {
        String guid = StringUtil.GUID();
        // A timeout of 0 means the stream never times out, so it lives until it completes or
        // errors.
        SseEmitter emitter = new SseEmitter(0L);
        // Registering must come before the greeting, because send looks the emitter up by guid and
        // returns false if it is absent.
        SocketCache.put(guid, emitter);
        /**
         * 通知连接成功
         */
        SocketCache.send(guid, "connect success");
        return emitter;
    }
}
