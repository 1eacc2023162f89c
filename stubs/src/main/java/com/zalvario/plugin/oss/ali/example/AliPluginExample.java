// Stand-in for the platform that loads the storage plug-in (not available): it does that
// platform's part only, then uses each call of the plug-in once and prints what came back.
package com.zalvario.plugin.oss.ali.example;

import com.lorrilio.faas.core.common.cache.SystemRunHook;
import com.lorrilio.faas.run.common.utils.comps.ZalvarioFileService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.zalvario.plugin.oss.ali.comps.AliFileService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.SimpleCommandLinePropertySource;

/**
 * Run with the plug-in's properties as arguments, e.g. --zalvario.file-service.adapter=...
 */
public class AliPluginExample {

    public static void main(String[] args) throws Exception {
        LoggingSystem.get(AliPluginExample.class.getClassLoader()).setLogLevel(LoggingSystem.ROOT_LOGGER_NAME, LogLevel.INFO);
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new SimpleCommandLinePropertySource(args));
        context.register(AliFileService.class);
        context.refresh();
        SystemRunHook.run();
        ZalvarioFileService fs = context.getBean(AliFileService.ID, ZalvarioFileService.class);
        File local = File.createTempFile("example", ".txt");
        Files.write(local.toPath(), "from a file".getBytes(StandardCharsets.UTF_8));
        try {
            fs.putFile("/example/bytes.txt", "private bytes".getBytes(StandardCharsets.UTF_8));
            fs.putFile("/example/file.txt", local);
            fs.putWebFile("/example/bytes.txt", "public bytes".getBytes(StandardCharsets.UTF_8));
            fs.putWebFile("/example/file.txt", local);
            System.out.println("getFile: " + text(fs.getFile("/example/bytes.txt")));
            System.out.println("getWebFile: " + text(fs.getWebFile("/example/bytes.txt")));
            System.out.println("downloadFileToTemp: " + show(fs.downloadFileToTemp("/example/file.txt")));
            System.out.println("downloadWebFileToTemp: " + show(fs.downloadWebFileToTemp("/example/file.txt")));
            fs.putFile("/example/temp.txt", "temp bytes".getBytes(StandardCharsets.UTF_8));
            System.out.println("getTempFile: " + show(fs.getTempFile("/example/temp.txt")));
            System.out.println("isFileExists after getTempFile: " + fs.isFileExists("/example/temp.txt"));
            fs.putFile("/example/temp.txt", "temp bytes".getBytes(StandardCharsets.UTF_8));
            fs.removeTempFile("/example/temp.txt");
            System.out.println("isFileExists after removeTempFile: " + fs.isFileExists("/example/temp.txt"));
            System.out.println("isFileExists: " + fs.isFileExists("/example/bytes.txt"));
            System.out.println("isWebFileExists: " + fs.isWebFileExists("/example/bytes.txt"));
            String url = fs.getFileUrl("/example/bytes.txt", null, null);
            try (InputStream in = new URL(url).openStream()) {
                System.out.println("getFileUrl: " + url + " -> " + text(in.readAllBytes()));
            }
            System.out.println("getWebFileUrl: " + fs.getWebFileUrl("/example/bytes.txt"));
            System.out.println("delFile: " + fs.delFile("/example/bytes.txt") + fs.delFile("/example/file.txt"));
            System.out.println("delWebFile: " + fs.delWebFile("/example/bytes.txt") + fs.delWebFile("/example/file.txt"));
            System.out.println("isFileExists after delFile: " + fs.isFileExists("/example/bytes.txt"));
            System.out.println("isWebFileExists after delWebFile: " + fs.isWebFileExists("/example/bytes.txt"));
        } catch (BaseException e) {
            System.out.println("failed: " + e.getMessage());
        } finally {
            local.delete();
            SystemRunHook.shutdown();
            context.close();
        }
    }

    private static String text(byte[] bytes) {
        return null == bytes ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String show(File file) throws Exception {
        return null == file ? null : file + " -> " + text(Files.readAllBytes(file.toPath()));
    }
}
