/*
 * Declares one callback, run, taking no arguments and returning nothing.
 */
package com.lorrilio.faas.core.common.cache.event;

/**
 * 所有平台需要主动执行的事件需要主动实现该接口
 */
public interface OnSystemRunEvent {

    void run();

}
