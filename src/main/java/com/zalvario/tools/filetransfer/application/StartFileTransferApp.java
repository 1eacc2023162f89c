/*
 * Entry point that hands this class and the command-line arguments to the inherited run method.
 */
package com.zalvario.tools.filetransfer.application;

import com.zalvario.tools.filetransfer.apps.application.BaseApplication;

public class StartFileTransferApp extends BaseApplication {

    public static void main(String[] args) {
        run(StartFileTransferApp.class, args);
    }
}
