/*
 * A single no-argument, no-result action, started through run().
 */
package com.zalvario.tools.filetransfer.apps.work.comps.event;

public interface TransferEvent {
    void run();
}
