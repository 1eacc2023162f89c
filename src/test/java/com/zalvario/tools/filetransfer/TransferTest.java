/*
 * Drives whole transfer runs through the program's http calls. A file-service folder is built in a
 * temp folder, and uploads land in the S3Mock server. configure writes fs-config.properties and
 * then saves the folder path and the OSS settings. runToEnd starts a run and polls status until it
 * reports 100. The tests cover which files reach which bucket, second runs, retries after
 * failures, the level-2 folder layout, and start, stop and reset while a run is going.
 */
package com.zalvario.tools.filetransfer;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Transfer runs of the program from a file-service folder into the storage stand-in.
 */
class TransferTest extends AppTest {
    @BeforeEach
    void reset() throws Exception {
        // Each test starts with a reset so that counters and the send cache from earlier tests on
        // the shared program do not carry over.
        assertTrue(app.call("work/reset.htm").get("success").getAsBoolean());
    }

    static void write(File root, String path, String content) throws IOException {
        File file = new File(root, path);
        // Creates the missing parent folders, e.g. WEB-INF/files/aws/a for a deep path.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    static void configure(File fs, String fsConfig, String provider, String privateBucket) throws Exception {
        // An empty fsConfig writes an empty properties file, so the program's defaults apply.
        write(fs, "WEB-INF/classes/config/fs-config.properties", fsConfig);
        assertTrue(app.call("config/saveFileservicePath.htm", "filePath", fs.getPath()).get("success").getAsBoolean());
        assertTrue(app.call("config/saveOssConfig.htm", Servers.ossSettings(provider, privateBucket)).get("success").getAsBoolean());
    }

    static JsonObject status() throws Exception {
        return app.call("work/status.htm").getAsJsonObject("data").getAsJsonObject("bean");
    }

    static long count(JsonObject status, String name) {
        return status.get(name).getAsLong();
    }

    static JsonObject runToEnd() throws Exception {
        assertTrue(app.call("work/start.htm").get("success").getAsBoolean());
        // 600 polls 100 ms apart give a run about a minute to finish.
        for (int i = 0; i < 600; i++) {
            JsonObject status = status();
            // 100 is the status of a finished run; 1 for running and 2 for stopped are checked
            // further down.
            if (status.get("status").getAsInt() == 100) {
                return status;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("run did not end: " + status());
    }

    static String stored(String path) throws Exception {
        // Reads by bucket and key straight from S3Mock, e.g. "/priv/aws.txt", bypassing the
        // program.
        return Servers.s3("GET", path).body();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ali", "aws", "huawei"})
    void runCopiesEachFileIntoItsBucketAndLeavesOutTheIgnoredOnes(String provider, @TempDir File fs) throws Exception {
        // Files under WEB-INF/files go to priv and other site files go to pub, while the temp
        // folders, META-INF, WEB-INF itself and index.html are not sent.
        write(fs, "WEB-INF/files/" + provider + "/a/deep.txt", "deep " + provider);
        write(fs, "WEB-INF/files/" + provider + ".txt", "top");
        write(fs, "WEB-INF/files/temp/" + provider + ".txt", "private temp");
        write(fs, provider + "/site.css", "css");
        write(fs, "index.html", "index");
        write(fs, "temp/" + provider + ".txt", "public temp");
        write(fs, "META-INF/" + provider + ".txt", "meta");
        configure(fs, "", provider, "priv");

        JsonObject status = runToEnd();
        // Three of the seven files are sent: deep.txt and provider.txt from WEB-INF/files, and
        // provider/site.css.
        assertEquals(3, count(status, "talFileCount"));
        assertEquals(3, count(status, "sendFileCount"));
        assertEquals(0, count(status, "errFileCount"));
        assertEquals(100.0, status.get("progress").getAsDouble());
        assertNotNull(status.get("overTime"));

        assertEquals("deep " + provider, stored("/priv/" + provider + "/a/deep.txt"));
        assertEquals("top", stored("/priv/" + provider + ".txt"));
        assertEquals("css", stored("/pub/" + provider + "/site.css"));
        // Each ignored file would have had the same name under these prefixes, so a 404 shows it
        // was never uploaded.
        for (String ignored : new String[]{"/priv/temp/", "/pub/temp/", "/pub/META-INF/", "/pub/WEB-INF/files/"}) {
            assertEquals(404, Servers.s3("GET", ignored + provider + ".txt").statusCode(), ignored);
        }
        assertEquals(404, Servers.s3("GET", "/pub/index.html").statusCode());

        List<String> lines = new ArrayList<>();
        // Every file sent leaves one line across the send cache files.
        for (File cache : new File(dir, "libs/sendcache").listFiles()) {
            lines.addAll(Files.readAllLines(cache.toPath()));
        }
        File deep = new File(fs, "WEB-INF/files/" + provider + "/a/deep.txt");
        assertEquals(3, lines.size());
        // A cache line is bucket flag, path relative to the files folder, last-modified time and
        // size, e.g. "0:/aws/a/deep.txt:<time>:<length>"; site.css is public, so flag 1, and "css"
        // is 3 bytes long.
        assertTrue(lines.contains("0:/" + provider + "/a/deep.txt:" + deep.lastModified() + ":" + deep.length()), lines.toString());
        assertTrue(lines.contains("1:/" + provider + "/site.css:" + new File(fs, provider + "/site.css").lastModified() + ":3"), lines.toString());
    }

    @Test
    void secondRunCopiesOnlyWhatIsNewOrChanged(@TempDir File fs) throws Exception {
        write(fs, "WEB-INF/files/second/same.txt", "same");
        write(fs, "WEB-INF/files/second/changed.txt", "old");
        write(fs, "second.css", "kept");
        // The colon in the file name also separates fields in a cache line, so this checks that
        // such a file is still sent and remembered.
        write(fs, "WEB-INF/files/second/a:b.txt", "colon");
        configure(fs, "", "aws", "priv");
        runToEnd();
        assertEquals("colon", stored("/priv/second/a:b.txt"));

        write(fs, "WEB-INF/files/second/changed.txt", "changed");
        write(fs, "WEB-INF/files/second/added/new.txt", "new");
        JsonObject status = runToEnd();
        // Five files in total: the four from the first run plus new.txt; same.txt, second.css and
        // a:b.txt are unchanged, giving 3, while changed.txt and new.txt give 2.
        assertEquals(5, count(status, "talFileCount"));
        assertEquals(3, count(status, "hisFileCount"));
        assertEquals(2, count(status, "curFileCount"));
        assertEquals(2, count(status, "sendFileCount"));
        assertEquals("changed", stored("/priv/second/changed.txt"));
        assertEquals("new", stored("/priv/second/added/new.txt"));
    }

    @Test
    void failedUploadsAreCountedAndTriedAgainOnTheNextRun(@TempDir File fs) throws Exception {
        // The bucket exists while saveOssConfig checks it and is deleted right after, so the
        // settings save but the private uploads fail.
        assertEquals(200, Servers.s3("PUT", "/gone").statusCode());
        write(fs, "WEB-INF/files/retry/a.txt", "a");
        write(fs, "WEB-INF/files/retry/b.txt", "b");
        write(fs, "retry.css", "c");
        configure(fs, "", "aws", "gone");
        assertEquals(204, Servers.s3("DELETE", "/gone").statusCode());

        JsonObject status = runToEnd();
        // a.txt and b.txt fail on the deleted bucket, while retry.css still reaches pub.
        assertEquals(2, count(status, "errFileCount"));
        assertEquals(1, count(status, "sendFileCount"));

        assertEquals(200, Servers.s3("PUT", "/gone").statusCode());
        status = runToEnd();
        // Only retry.css counts as already sent; both failed files are tried again and now
        // succeed.
        assertEquals(1, count(status, "hisFileCount"));
        assertEquals(2, count(status, "sendFileCount"));
        assertEquals(0, count(status, "errFileCount"));
        assertEquals("b", stored("/gone/retry/b.txt"));
    }

    @Test
    void rootPathLevel2ReadsPrivateFilesFromTheFilesFolderBesideTheWebapps(@TempDir File tmp) throws Exception {
        // The webapp folder is tmp/webapps/fs2, and with level 2 its private files are read from
        // tmp/files/fs2/files.
        File fs = new File(tmp, "webapps/fs2");
        write(tmp, "files/fs2/files/level/x.txt", "level two");
        write(fs, "WEB-INF/files/level/y.txt", "not read");
        configure(fs, "ftp.root-path-level=2", "aws", "priv");

        // Only x.txt is found; y.txt under WEB-INF/files is not read at this level, and there are
        // no public files.
        assertEquals(1, count(runToEnd(), "talFileCount"));
        assertEquals("level two", stored("/priv/level/x.txt"));
        assertEquals(404, Servers.s3("GET", "/priv/level/y.txt").statusCode());
    }

    @Test
    void aRunningTransferIgnoresStartRefusesResetAndStops(@TempDir File fs) throws Exception {
        // 200 files keep the run going long enough to act on it while it is still running.
        for (int i = 0; i < 200; i++) {
            write(fs, "WEB-INF/files/long/" + i + ".txt", "long " + i);
        }
        configure(fs, "", "aws", "priv");
        assertTrue(app.call("work/start.htm").get("success").getAsBoolean());
        assertEquals(1, status().get("status").getAsInt());
        Thread.sleep(1000);
        long sent = count(status(), "sendFileCount");
        // Starting again during a run succeeds without restarting it, so the sent count does not
        // fall.
        assertTrue(app.call("work/start.htm").get("success").getAsBoolean());
        assertTrue(count(status(), "sendFileCount") >= sent);
        JsonObject refused = app.call("work/reset.htm");
        assertEquals("当前服务正在运行，不可重置", refused.get("message").getAsString());

        assertTrue(app.call("work/stop.htm").get("success").getAsBoolean());
        Thread.sleep(500);
        JsonObject stopped = status();
        // 2 is the status of a stopped run.
        assertEquals(2, stopped.get("status").getAsInt());
        Thread.sleep(1000);
        // No more files are sent once stopped.
        assertEquals(count(stopped, "sendFileCount"), count(status(), "sendFileCount"));
        assertTrue(count(stopped, "sendFileCount") < 200);

        JsonObject status = runToEnd();
        // The next run sends only what the stopped run had not, so the history count and the sent
        // count add up to 200.
        assertEquals(200, count(status, "hisFileCount") + count(status, "sendFileCount"));

        assertTrue(app.call("work/reset.htm").get("success").getAsBoolean());
        // A reset removes the send cache folder.
        assertFalse(new File(dir, "libs/sendcache").exists());
        configure(fs, "", "aws", "priv");
        status = runToEnd();
        assertEquals(0, count(status, "hisFileCount"));
        // With no cache left, all 200 files are sent again.
        assertEquals(200, count(status, "sendFileCount"));
    }
}
