/*
 * Drives the running program over HTTP through the shared app and its folder dir, which come from
 * AppTest, and checks the JSON answers, the home page and the event stream. assertError and
 * savedPath are helpers that the tests share. One test stops app and replaces it with a fresh one
 * over the same dir, so later tests use that replacement. The reset test relies on
 * libs/config.json being rewritten, which clears any path that an earlier test saved.
 */
package com.zalvario.tools.filetransfer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program started from its main class, and its pages and ajax calls that need no storage.
 */
class WebSurfaceTest extends AppTest {
    /**
     * The whole message is compared exactly, so any change to the server's wording breaks the
     * tests that call this.
     */
    static void assertError(String message, JsonObject result) {
        assertFalse(result.get("success").getAsBoolean());
        assertEquals(message, result.get("message").getAsString());
    }

    @Test
    void homePageIsShown() throws Exception {
        // A raw request instead of app.call, because this test reads the status code and the
        // Content-Type header as well as the body.
        HttpResponse<String> page = Servers.HTTP.send(HttpRequest.newBuilder(URI.create(app.url + "home/index.htm")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode());
        assertTrue(page.headers().firstValue("Content-Type").get().startsWith("text/html"));
        assertTrue(page.body().contains("config/saveOssConfig.htm"));
    }

    @Test
    void providersAreListedWithTheArgsTheirAdaptersRead() throws Exception {
        Map<String, String> args = new HashMap<>();
        // Keys each provider as "id driver" and joins its args in order, each name followed by
        // isMust read as an int, so "region0" is an optional arg and "endpoint1" a required one.
        for (JsonElement e : app.call("oss-service/getOssServices.htm").getAsJsonObject("data").getAsJsonArray("list")) {
            JsonObject service = e.getAsJsonObject();
            List<String> names = new ArrayList<>();
            for (JsonElement arg : service.getAsJsonArray("args")) {
                names.add(arg.getAsJsonObject().get("name").getAsString() + arg.getAsJsonObject().get("isMust").getAsInt());
            }
            args.put(service.get("id").getAsString() + " " + service.get("driver").getAsString(), String.join(",", names));
        }
        String impl = "com.zalvario.tools.filetransfer.apps.adapters.impl.";
        // Map equality fails on an extra or missing provider, and the joined strings also fix the
        // order of the args.
        assertEquals(Map.of(
                "ali " + impl + "AliOssAdapter", "endpoint1,region0,privateBucket1,publicBucket1,accessKey1,secretKey1,supportCname0,signatureVersion0",
                "aws " + impl + "AwsOssAdapter", "endpoint1,region1,privateBucket1,publicBucket1,accessKey1,secretKey1",
                "huawei " + impl + "HuaweiOssAdapter", "endpoint1,privateBucket1,publicBucket1,accessKey1,secretKey1"), args);
    }

    @Test
    void fileServicePathIsCheckedSavedAndKeptOverARestart(@TempDir File fs) throws Exception {
        // A folder without the properties file created below is rejected, and the stored value
        // must stay unchanged.
        assertError("目录不是星河文件服务目录，请核实", app.call("config/saveFileservicePath.htm", "filePath", fs.getPath()));
        assertNotEquals(fs.getPath(), savedPath());

        // The empty fs-config.properties under WEB-INF/classes/config is all this test adds before
        // the same folder is accepted.
        File properties = new File(fs, "WEB-INF/classes/config/fs-config.properties");
        properties.getParentFile().mkdirs();
        properties.createNewFile();
        assertTrue(app.call("config/saveFileservicePath.htm", "filePath", fs.getPath()).get("success").getAsBoolean());
        assertTrue(Files.readString(new File(dir, "libs/config.json").toPath()).contains("\"fileservicePath\":\"" + fs.getPath() + "\""));
        assertEquals(fs.getPath(), savedPath());

        // Assigning a new App over the same dir proves that the path is read back from
        // libs/config.json. The shared app now refers to the new instance.
        app.stop();
        app = new Servers.App(dir);
        assertEquals(fs.getPath(), savedPath());
    }

    static String savedPath() throws Exception {
        JsonElement path = app.call("config/getConfig.htm").getAsJsonObject("data").getAsJsonObject("config").get("fileservicePath");
        // A config that has no fileservicePath key gives null here, not an exception.
        return null == path ? null : path.getAsString();
    }

    @Test
    void ossSettingsNeedAKnownProviderAndItsRequiredArgs() throws Exception {
        assertError("请选择OSS服务商", app.call("config/saveOssConfig.htm"));
        assertError("OSS服务商编码无效", app.call("config/saveOssConfig.htm", "serviceId", "nope"));
        assertError("参数[privateBucket]未设置", app.call("config/saveOssConfig.htm", "serviceId", "huawei", "endpoint", "http://127.0.0.1:1"));
    }

    @Test
    void statusStartAndResetWithoutSettings(@TempDir File fs) throws Exception {
        // A made-up send-cache line shows that a stored cache alone does not change the status
        // from 0.
        File cache = new File(dir, "libs/sendcache/07.dat");
        cache.getParentFile().mkdirs();
        Files.writeString(cache.toPath(), "0:/a.txt:1:1\n");
        assertEquals(0, app.call("work/status.htm").getAsJsonObject("data").getAsJsonObject("bean").get("status").getAsInt());

        // The reset must delete the whole sendcache folder and leave config.json holding only
        // isRuned, so no path survives.
        assertTrue(app.call("work/reset.htm").get("success").getAsBoolean());
        assertFalse(cache.getParentFile().exists());
        assertEquals("{\"isRuned\":false}", Files.readString(new File(dir, "libs/config.json").toPath()));
        assertNull(savedPath());

        // Start checks the file service path first and the OSS settings second. After the path is
        // saved, the second error appears, and the status is still 0.
        assertError("谷神文件服务地址未设置", app.call("work/start.htm"));
        new File(fs, "WEB-INF/classes/config").mkdirs();
        new File(fs, "WEB-INF/classes/config/fs-config.properties").createNewFile();
        app.call("config/saveFileservicePath.htm", "filePath", fs.getPath());
        assertError("目标OSS服务信息未配置", app.call("work/start.htm"));
        assertEquals(0, app.call("work/status.htm").getAsJsonObject("data").getAsJsonObject("bean").get("status").getAsInt());
    }

    @Test
    void subscribeHoldsAStreamWhoseFirstEventSaysConnected() throws Exception {
        // ofLines hands back the body as soon as the headers arrive. findFirst then stops at the
        // first data line, and closing the stream ends the open connection.
        HttpResponse<Stream<String>> events = Servers.HTTP.send(HttpRequest.newBuilder(URI.create(app.url + "websocket/subscribe.htm")).build(),
                HttpResponse.BodyHandlers.ofLines());
        try (Stream<String> lines = events.body()) {
            assertTrue(events.headers().firstValue("Content-Type").get().startsWith("text/event-stream"));
            String first = lines.filter(l -> l.startsWith("data:")).findFirst().get();
            assertTrue(first.contains("\"data\":\"connect success\""), first);
        }
    }
}
