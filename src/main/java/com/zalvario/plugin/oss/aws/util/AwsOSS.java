/*
 * Holds one process-wide Amazon S3 client for a private and a public bucket, and offers put, get,
 * delete and exists calls on each bucket. init stores the settings and drops any old client. The
 * client is then built lazily by checkConnect on the first storage call, so init has to run before
 * that call or connect throws. Each public method only picks the bucket and hands off to a private
 * method. That method strips one leading slash from the path, calls the SDK and turns a failure
 * into a logged BaseException. A JVM shutdown hook registered by the constructor closes the
 * client.
 */
package com.zalvario.plugin.oss.aws.util;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.lorrilio.faas.core.common.cache.SystemRunHook;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * AWS S3 工具类
 */
public class AwsOSS extends BaseBusiness {
    /**
     * Created when the class loads; getInstance hands out this one object, so every caller shares
     * the client and the settings below.
     */
    private static final AwsOSS instance = new AwsOSS();
    /**
     * volatile so that a client assigned by connect under the lock is seen fully built by threads
     * that read it outside the lock in checkConnect; null means not yet connected, or shut down.
     */
    private volatile AmazonS3 client;
    /**
     * Set by init and never cleared in this class, so connect only checks that init has run at
     * least once.
     */
    private boolean isInit = false;
    private final Object lock = new Object();
    private String endpoint;
    private String privateBucket;
    private String publicBucket;
    private String ak;
    private String sk;
    private String region;
    private int privateFileViewDays;

    public static AwsOSS getInstance() {
        return instance;
    }

    /**
     * Removes at most one leading slash so keys are bucket-relative: "/a/b.txt" becomes "a/b.txt",
     * "//a" becomes "/a", and "a/b.txt" is kept; a null path throws NullPointerException from
     * startsWith.
     */
    private String clearPathHead(String path) {
        if (!path.startsWith("/")) {
            return path;
        }
        return path.substring(1);
    }

    /**
     * A client that already exists is shut down, so the next call connects with these settings.
     */
    public void init(String endpoint, String privateBucket, String publicBucket, String ak, String sk, String region, int privateFileViewDays) {
        shutdown();
        this.endpoint = endpoint;
        this.privateBucket = privateBucket;
        this.publicBucket = publicBucket;
        this.ak = ak;
        this.sk = sk;
        this.region = region;
        this.privateFileViewDays = privateFileViewDays;
        // Set only after every field is stored.
        isInit = true;
    }

    /**
     * The endpoint is signed for region, and buckets are addressed by path.
     */
    public void connect() {
        // Without init, ak, sk and endpoint are still null, so the call stops here instead of
        // building a client without credentials.
        if (!isInit) {
            BaseException.throwException("当前云存储未初始化参数，请现初始化参数后再连接");
        }
        // Assigns a new client without closing an old one; checkConnect calls this only while
        // client is null.
        client = AmazonS3ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(ak, sk)))
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, region))
                .withPathStyleAccessEnabled(true)
                .build();
    }

    /**
     * Double-checked locking. The first test skips the lock once a client exists. The second test,
     * under the lock, stops a thread that waited from building a second client after another
     * thread has connected.
     */
    public void checkConnect() {
        if (null != client) {
            return;
        }
        synchronized (lock) {
            if (null != client) {
                return;
            }
            connect();
        }
    }

    public void putFile(String path, File file) {
        putFile(privateBucket, path, file);
    }

    public void putFile(String path, byte[] buffer) {
        putFile(privateBucket, path, buffer);
    }

    public void putWebFile(String path, byte[] buffer) {
        putFile(publicBucket, path, buffer);
    }

    public void putWebFile(String path, File file) {
        putFile(publicBucket, path, file);
    }

    private void putFile(String bucket, String path, byte[] buffer) {
        checkConnect();
        path = clearPathHead(path);
        ObjectMetadata metadata = new ObjectMetadata();
        // The length is known from the array, so the SDK gets it before reading the stream; an
        // empty array uploads a zero-byte object.
        metadata.setContentLength(buffer.length);
        try {
            client.putObject(bucket, path, new ByteArrayInputStream(buffer), metadata);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The failure is logged with its stack trace and rethrown as a BaseException naming
            // the stripped key, e.g. "/a/b.txt" is reported as a/b.txt.
            BaseException.throwException("上传文件[{}]失败：{}", path, e.getMessage());
        }
    }

    private void putFile(String bucket, String path, File file) {
        checkConnect();
        path = clearPathHead(path);
        try {
            // The SDK takes the length and content from the file itself, so no metadata is built
            // here.
            client.putObject(bucket, path, file);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("上传文件[{}]失败：{}", path, e.getMessage());
        }
    }

    public byte[] getFile(String path) {
        return getFile(privateBucket, path);
    }

    public byte[] getWebFile(String path) {
        return getFile(publicBucket, path);
    }

    private byte[] getFile(String bucket, String path) {
        checkConnect();
        path = clearPathHead(path);
        S3Object result = null;
        InputStream in = null;
        try {
            result = client.getObject(bucket, path);
            in = result.getObjectContent();
            // The whole object is read into memory, so its size bounds the heap this call needs.
            return in.readAllBytes();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("读取文件[{}]失败：{}", path, e.getMessage());
            return null;
        } finally {
            // Runs on success and on failure; in and result are still null if getObject failed,
            // and the stream is closed before the S3Object it came from.
            FileUtil.close(in);
            FileUtil.close(result);
        }
    }

    public void getFile(String path, File file) {
        getFile(privateBucket, path, file);
    }

    public void getWebFile(String path, File file) {
        getFile(publicBucket, path, file);
    }

    private void getFile(String bucket, String path, File file) {
        checkConnect();
        path = clearPathHead(path);
        try {
            // The SDK writes the object straight into file, so its bytes do not pass through this
            // class.
            client.getObject(new GetObjectRequest(bucket, path), file);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("读取文件[{}]失败：{}", path, e.getMessage());
        }
    }

    public void delFile(String path) {
        delFile(privateBucket, path);
    }

    public void delWebFile(String path) {
        delFile(publicBucket, path);
    }

    private void delFile(String bucket, String path) {
        checkConnect();
        try {
            client.deleteObject(bucket, clearPathHead(path));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Unlike the put and get paths, the message carries only the SDK's text, without the
            // key.
            BaseException.throwException(e.getMessage());
        }
    }

    public boolean isFileExists(String path) {
        return fileExists(privateBucket, path);
    }

    public boolean isWebFileExists(String path) {
        return fileExists(publicBucket, path);
    }

    private boolean fileExists(String bucket, String path) {
        checkConnect();
        try {
            // doesObjectExist answers false for a key that is not there, so only other failures,
            // such as a failed connection, reach the catch.
            return client.doesObjectExist(bucket, clearPathHead(path));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException(e.getMessage());
            return false;
        }
    }

    private AwsOSS() {
        // Private so that only instance exists; the hook closes the client when the JVM stops.
        SystemRunHook.addShutdownHook(() -> shutdown());
    }

    public void shutdown() {
        // Returns at once when no client exists, so init can call this before the first connect.
        if (null == client) {
            return;
        }
        try {
            client.shutdown();
            // Cleared so that the next storage call builds a fresh client through checkConnect.
            client = null;
        } catch (Exception e) {

        }
    }
}
