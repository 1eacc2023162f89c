package com.lorrilio.faas.core.common.cache;

import com.lorrilio.faas.core.common.cache.event.OnSystemRunEvent;

/**
 * Static-only entry points for registering OnSystemRunEvent callbacks and triggering run or
 * shutdown.
 */
public class SystemRunHook {

    public static void addhook(OnSystemRunEvent onSystemRunEvent){
    }

    public static void addShutdownHook(OnSystemRunEvent onSystemRunEvent) {
    }

    public static void shutdown(){

    }

    public static void run() {
    }

}
