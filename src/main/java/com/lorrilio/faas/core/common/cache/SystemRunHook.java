/*
 * Keeps two static lists of OnSystemRunEvent callbacks, one fired by run() and one by shutdown(),
 * each in the order they were registered.
 */
package com.lorrilio.faas.core.common.cache;

import com.lorrilio.faas.core.common.cache.event.OnSystemRunEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static-only entry points for registering OnSystemRunEvent callbacks and triggering run or
 * shutdown.
 */
public class SystemRunHook {
    /**
     * Copy-on-write lists mean a callback registered while a list is being iterated does not
     * disturb that pass and is not run by it.
     */
    private static final List<OnSystemRunEvent> hooks = new CopyOnWriteArrayList<>();
    private static final List<OnSystemRunEvent> shutdownHooks = new CopyOnWriteArrayList<>();

    /**
     * Duplicates are kept, so adding the same callback twice runs it twice.
     */
    public static void addhook(OnSystemRunEvent onSystemRunEvent){
        hooks.add(onSystemRunEvent);
    }

    public static void addShutdownHook(OnSystemRunEvent onSystemRunEvent) {
        shutdownHooks.add(onSystemRunEvent);
    }

    public static void shutdown(){
        shutdownHooks.forEach(OnSystemRunEvent::run);
    }

    public static void run() {
        // An exception thrown by any callback stops the callbacks after it.
        hooks.forEach(OnSystemRunEvent::run);
    }

}
