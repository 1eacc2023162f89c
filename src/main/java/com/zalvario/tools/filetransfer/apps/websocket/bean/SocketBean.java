/*
 * Pairs a subscriber's guid with its open SSE emitter. SocketCache stores these by guid and uses
 * the guid to remove the entry when a send fails.
 */
package com.zalvario.tools.filetransfer.apps.websocket.bean;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class SocketBean {
    private String guid;
    private SseEmitter emitter;

    public SocketBean(String guid, SseEmitter emitter) {
        this.guid = guid;
        this.emitter = emitter;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public SseEmitter getEmitter() {
        return emitter;
    }

    public void setEmitter(SseEmitter emitter) {
        this.emitter = emitter;
    }
}
