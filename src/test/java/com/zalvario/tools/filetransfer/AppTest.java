package com.zalvario.tools.filetransfer;

import com.zalvario.tools.filetransfer.Servers.App;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program in a folder of its own for each test class.
 */
abstract class AppTest {
    @TempDir
    static File dir;
    static App app;

    @BeforeAll
    static void start() throws Exception {
        app = new App(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        app.stop();
    }
}
