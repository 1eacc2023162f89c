package com.zalvario.tools.filetransfer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the storage stand-in (S3Mock, once per test run, buckets priv and pub) and the program
 * itself as separate processes, and calls them over http.
 */
public class Servers {
    public static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String s3;

    /**
     * The stand-in's endpoint, such as http://127.0.0.1:PORT.
     */
    public static synchronized String s3() throws Exception {
        if (null == s3) {
            int port = freePort();
            File root = Files.createTempDirectory("s3mock").toFile();
            start(List.of("-jar", System.getProperty("s3mock.jar"), "--server.port=" + port,
                    "--server.ssl.enabled=false", "--com.adobe.testing.s3mock.httpPort=0",
                    "--com.adobe.testing.s3mock.store.initialBuckets=priv,pub",
                    "--com.adobe.testing.s3mock.store.root=" + root), root, "Started S3MockApplication");
            s3 = "http://127.0.0.1:" + port;
        }
        return s3;
    }

    /**
     * Answers a plain S3 call to the stand-in, e.g. ("GET", "/pub/a.txt").
     */
    public static HttpResponse<String> s3(String method, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(s3() + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The program, started from its main class in dir; its base URL is url.
     */
    public static class App {
        public final String url;
        public final Process process;

        public App(File dir) throws Exception {
            int port = freePort();
            process = start(List.of("-cp", System.getProperty("java.class.path"),
                    "com.zalvario.tools.filetransfer.application.StartFileTransferApp",
                    "--server.port=" + port), dir, "SERVICE-STARTED");
            url = "http://127.0.0.1:" + port + "/file-transfer/";
        }

        public JsonObject call(String path, String... params) throws Exception {
            return JsonParser.parseString(post(path, params).body()).getAsJsonObject();
        }

        /**
         * Posts params, given as name, value, name, value ..., as a form.
         */
        public HttpResponse<String> post(String path, String... params) throws Exception {
            List<String> form = new ArrayList<>();
            for (int i = 0; i < params.length; i += 2) {
                form.add(params[i] + "=" + URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
            }
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(String.join("&", form))).build();
            return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        }

        public void stop() throws Exception {
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
        }
    }

    /**
     * The settings of a provider pointed at the stand-in, as saveOssConfig takes them.
     */
    public static String[] ossSettings(String serviceId, String privateBucket) throws Exception {
        return new String[]{"serviceId", serviceId, "endpoint", s3(), "region", "us-east-1",
                "privateBucket", privateBucket, "publicBucket", "pub", "accessKey", "ak", "secretKey", "sk"};
    }

    /**
     * Starts java with args in dir, its output going to dir/out.log, and waits for the ready line.
     */
    private static Process start(List<String> args, File dir, String ready) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(args);
        File log = new File(dir, "out.log");
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 900 && process.isAlive(); i++) {
            if (Files.readString(log.toPath(), StandardCharsets.ISO_8859_1).contains(ready)) {
                return process;
            }
            Thread.sleep(100);
        }
        process.destroy();
        throw new IllegalStateException(command + " did not print " + ready + ", see " + log);
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
