/*
 * Checks, for each of the three providers, that saveOssConfig writes libs/config.json only when
 * the settings reach the local S3Mock server and both of its buckets. A good save is read back
 * through getConfig. Three bad saves must each fail and leave both the file and the returned oss
 * settings as they were. A save with another existing bucket as the private bucket then succeeds.
 */
package com.zalvario.tools.filetransfer;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * saveOssConfig tests each provider's settings against the storage stand-in before saving them.
 */
class OssSettingsTest extends AppTest {
    @ParameterizedTest
    @ValueSource(strings = {"ali", "aws", "huawei"})
    void settingsAreSavedOnlyWhenBothBucketsCanBeWritten(String provider) throws Exception {
        Path config = new File(dir, "libs/config.json").toPath();
        assertTrue(app.call("config/saveOssConfig.htm", Servers.ossSettings(provider, "priv")).get("success").getAsBoolean());
        String saved = Files.readString(config);
        assertTrue(saved.contains("\"serviceId\":\"" + provider + "\""), saved);
        JsonObject oss = app.call("config/getConfig.htm").getAsJsonObject("data").getAsJsonObject("config").getAsJsonObject("oss");
        assertEquals(Servers.s3(), oss.get("endpoint").getAsString());
        assertEquals("priv", oss.get("privateBucket").getAsString());

        String[] wrongPort = Servers.ossSettings(provider, "priv");
        // Index 3 holds the endpoint value in the name/value array from ossSettings; a port just
        // freed has no server on it, so the connection fails.
        wrongPort[3] = "http://127.0.0.1:" + Servers.freePort();
        assertFalse(app.call("config/saveOssConfig.htm", wrongPort).get("success").getAsBoolean());
        // missing is not one of the buckets S3Mock creates at start, priv and pub.
        assertFalse(app.call("config/saveOssConfig.htm", Servers.ossSettings(provider, "missing")).get("success").getAsBoolean());
        // Only serviceId and endpoint are sent, so the buckets and keys are absent.
        assertFalse(app.call("config/saveOssConfig.htm", "serviceId", provider, "endpoint", Servers.s3()).get("success").getAsBoolean());
        assertEquals(saved, Files.readString(config));
        assertEquals(oss, app.call("config/getConfig.htm").getAsJsonObject("data").getAsJsonObject("config").getAsJsonObject("oss"));

        // pub exists, so it is accepted as the private bucket too.
        assertTrue(app.call("config/saveOssConfig.htm", Servers.ossSettings(provider, "pub")).get("success").getAsBoolean());
        assertTrue(Files.readString(config).contains("\"privateBucket\":\"pub\""));
    }
}
