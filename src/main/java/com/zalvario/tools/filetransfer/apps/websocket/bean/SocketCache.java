/*
 * Process-wide registry of open SSE emitters keyed by guid, held in static state. Each message is
 * wrapped in a WebSocketResponse stamped with the current time and sent as JSON text. An emitter
 * is dropped when it completes, errors, times out or fails a send.
 */
package com.zalvario.tools.filetransfer.apps.websocket.bean;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class SocketCache {
    private static Map<String, SocketBean> cache = new ConcurrentHashMap<>();

    public static void put(String guid, SseEmitter emitter) {
        SocketBean bean = new SocketBean(guid, emitter);
        // Callbacks are attached before the emitter is stored, so a stream that closes removes its
        // own entry.
        emitter.onCompletion(() -> {
            remove(guid);
        });
        emitter.onError(err -> {
            remove(guid);
            if (null != err) {
                err.printStackTrace();
            }
        });
        emitter.onTimeout(() -> {
            remove(guid);
        });
        cache.put(guid, bean);
    }

    public static void sendAll(Object data) {
        // Iterates over a snapshot of the keys, so entries removed during the loop are skipped
        // instead of disturbing the iteration.
        Object[] keys = getCache().keySet().toArray();
        for (Object k : keys) {
            SocketBean sb = get(k.toString());
            if (null != sb) {
                try {
                    WebSocketResponse wsb = new WebSocketResponse();
                    wsb.setTime(new Date());
                    wsb.setData(data);
                    sb.getEmitter().send(StringUtil.toJson(wsb));
                } catch (Exception e) {
                    if (null != sb) {
                        remove(sb.getGuid());
                    }
                }
            }
        }
    }

    public static boolean send(String guid, Object data) {
        SocketBean sb = get(guid);
        try {
            WebSocketResponse wsb = new WebSocketResponse();
            wsb.setTime(new Date());
            wsb.setData(data);
            // An unknown guid leaves sb null, so this line throws and the method returns false
            // without removing anything.
            sb.getEmitter().send(StringUtil.toJson(wsb));
            return true;
        } catch (Exception e) {
            if (null != sb) {
                remove(sb.getGuid());
            }
            return false;
        }
    }

    public static SocketBean get(String guid) {
        return cache.get(guid);
    }

    private static void remove(String guid) {
        cache.remove(guid);
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect every sender.
     */
    public static Map<String, SocketBean> getCache() {
        return cache;
    }
}
