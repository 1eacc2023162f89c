/*
 * Envelope serialized to JSON for each SSE message, carrying the data and its send time both as a
 * Date and as epoch milliseconds.
 */
package com.zalvario.tools.filetransfer.apps.websocket.bean;

import java.util.Date;

public class WebSocketResponse {
    /**
     * 时间
     */
    private Date time;

    private Long timesamp;
    /**
     * 数据信息
     */
    private Object data;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        // Keeps timesamp in step with time: a Date at epoch millisecond 1000 sets timesamp to
        // 1000. Calling setTimesamp alone leaves time unchanged.
        this.time = time;
        if (null != time) {
            this.timesamp = time.getTime();
        } else {
            this.timesamp = null;
        }
    }

    public Long getTimesamp() {
        return timesamp;
    }

    public void setTimesamp(Long timesamp) {
        this.timesamp = timesamp;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
