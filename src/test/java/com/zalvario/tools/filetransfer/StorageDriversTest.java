/*
 * Exercises the three OssAdapter implementations against the S3Mock server, and runs the Ali
 * plug-in's example program as its own JVM to check what it prints. The adapter test writes bytes
 * and a file to both buckets and reads them back. It then checks that each bucket sees only its
 * own keys, and deletes them. The example tests pass the plug-in's settings as command-line
 * arguments and look for lines in the combined output.
 */
package com.zalvario.tools.filetransfer;

import com.zalvario.plugin.oss.ali.comps.AliFileService;
import com.zalvario.plugin.oss.ali.example.AliPluginExample;
import com.zalvario.tools.filetransfer.apps.adapters.OssAdapter;
import com.zalvario.tools.filetransfer.apps.adapters.impl.AliOssAdapter;
import com.zalvario.tools.filetransfer.apps.adapters.impl.AwsOssAdapter;
import com.zalvario.tools.filetransfer.apps.adapters.impl.HuaweiOssAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The storage helpers through the adapters, and the Ali plug-in through its example.
 */
class StorageDriversTest {

    @ParameterizedTest
    @ValueSource(classes = {AliOssAdapter.class, AwsOssAdapter.class, HuaweiOssAdapter.class})
    void adapterKeepsPrivateAndPublicFilesApart(Class<?> driver, @TempDir File tmp) throws Exception {
        // The loop starts at index 2 to skip the serviceId pair, so config holds endpoint, region,
        // privateBucket, publicBucket, accessKey and secretKey.
        String[] settings = Servers.ossSettings("", "priv");
        Map<String, Object> config = new HashMap<>();
        for (int i = 2; i < settings.length; i += 2) {
            config.put(settings[i], settings[i + 1]);
        }
        // The adapter is picked by its class name, just as a provider's driver names it.
        OssAdapter oss = OssAdapter.create(driver.getName(), config);
        byte[] bytes = ("bytes for " + driver.getSimpleName()).getBytes(StandardCharsets.UTF_8);
        File file = new File(tmp, "local.txt");
        Files.writeString(file.toPath(), "file for " + driver.getSimpleName());
        // A root per driver keeps the three parameterized runs from reaching each other's keys on
        // the shared server.
        String root = "/drivers/" + driver.getSimpleName();

        oss.putFile(root + "/private-bytes.txt", bytes);
        oss.putFile(root + "/private/file.txt", file);
        oss.putWebFile(root + "/public-bytes.txt", bytes);
        oss.putWebFile(root + "/public/file.txt", file);

        assertArrayEquals(bytes, oss.getFile(root + "/private-bytes.txt"));
        assertArrayEquals(bytes, oss.getWebFile(root + "/public-bytes.txt"));
        File copy = new File(tmp, "copy.txt");
        oss.getFile(root + "/private/file.txt", copy);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
        // copy.txt already exists from the private read, so this also checks that an existing
        // target is overwritten.
        oss.getWebFile(root + "/public/file.txt", copy);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
        // Each key was written to one bucket only, so asking the other bucket must answer false.
        assertFalse(oss.isFileExists(root + "/public/file.txt"));
        assertFalse(oss.isWebFileExists(root + "/private/file.txt"));

        assertTrue(oss.isFileExists(root + "/private/file.txt"));
        assertTrue(oss.isWebFileExists(root + "/public/file.txt"));
        oss.delFile(root + "/private/file.txt");
        oss.delWebFile(root + "/public/file.txt");
        assertFalse(oss.isFileExists(root + "/private/file.txt"));
        assertFalse(oss.isWebFileExists(root + "/public/file.txt"));
        // Closes the adapter, which holds a connection once any call above has been made.
        oss.close();
    }

    @Test
    void pluginExampleUsesEachCallOnStorage(@TempDir File tmp) throws Exception {
        // Passing the plug-in's own id as the adapter makes it take the settings and initialise.
        String out = runExample(tmp, AliFileService.ID);
        for (String line : new String[]{"getFile: private bytes", "getWebFile: public bytes",
                "/file.txt -> from a file", "/example/temp.txt -> temp bytes", "isFileExists after getTempFile: false",
                "isFileExists after removeTempFile: false", "isFileExists: true", "isWebFileExists: true",
                "-> private bytes", "getWebFileUrl: /example/bytes.txt", "delFile: 00", "delWebFile: 00",
                "isFileExists after delFile: false", "isWebFileExists after delWebFile: false"}) {
            assertTrue(out.contains(line), line + " in " + out);
        }
        // downloadFileToTemp writes under files/temp in the working folder, which runExample sets
        // to tmp.
        assertTrue(out.contains("downloadFileToTemp: " + tmp.getPath() + "/files/temp/"), out);
    }

    @Test
    void pluginStaysUninitialisedForAnotherAdapter(@TempDir File tmp) throws Exception {
        // another.Adapter is not the plug-in's id, so the plug-in prints 不是本服务, stays without
        // settings, and its later calls fail with the not-initialised message.
        String out = runExample(tmp, "another.Adapter");
        assertTrue(out.contains("不是本服务"), out);
        assertTrue(out.contains("failed: 当前云存储未初始化参数，请现初始化参数后再连接"), out);
    }

    static String runExample(File dir, String adapter) throws Exception {
        String p = "--zalvario.file-service.oss.ali.";
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), AliPluginExample.class.getName(),
                "--zalvario.file-service.adapter=" + adapter, p + "endpoint=" + Servers.s3(), p + "region=us-east-1",
                p + "private-bucket=priv", p + "public-bucket=pub", p + "access-key=ak", p + "secret-key=sk"));
        // stderr is merged into stdout so one read collects every line; reading to end of stream
        // before waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }
}
