/*
 * Holds one process-wide Huawei Cloud OBS client for a private and a public bucket, with the same
 * put, get, delete and exists calls that AwsOSS offers. init stores the bucket names, keys and
 * endpoint and closes any old client. checkConnect builds the client on first use, and connect
 * throws if init never ran. Public methods pick the bucket; private ones strip one leading slash,
 * call ObsClient and turn failures into a logged BaseException. The constructor registers a
 * shutdown hook that closes the client.
 */
package com.zalvario.plugin.oss.huawei.util;

import com.lorrilio.faas.core.common.cache.SystemRunHook;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.obs.services.ObsClient;
import com.obs.services.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 华为云OBS 工具类
 */
public class HuaWeiOSS extends BaseBusiness {
    private static final HuaWeiOSS instance = new HuaWeiOSS();
    /**
     * volatile so that a client built under the lock is seen complete by threads that read it
     * unlocked in checkConnect; null means not connected.
     */
    private volatile ObsClient client;
    /**
     * Set by init and never reset here, so connect checks only that init ran once.
     */
    private boolean isInit = false;
    private final Object lock = new Object();
    private String privateBucket;
    private String publicBucket;
    private String ak;
    private String sk;
    private String endpoint;
    private int privateFileViewDays;

    public static HuaWeiOSS getInstance() {
        return instance;
    }

    /**
     * Strips at most one leading slash: "/a/b.txt" becomes "a/b.txt" and "a/b.txt" is kept; a null
     * path throws NullPointerException.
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
    public void init(String privateBucket, String publicBucket, String ak, String sk, String endpoint, int privateFileViewDays) {
        shutdown();
        this.privateBucket = privateBucket;
        this.publicBucket = publicBucket;
        this.ak = ak;
        this.sk = sk;
        this.endpoint = endpoint;
        this.privateFileViewDays = privateFileViewDays;
        // Set only after every setting is stored.
        isInit = true;
    }

    /**
     * The endpoint carries its scheme, such as https://obs.cn-north-4.myhuaweicloud.com.
     */
    public void connect() {
        if (!isInit) {
            BaseException.throwException("当前云存储未初始化参数，请现初始化参数后再连接");
        }
        // ObsClient receives only the keys and the endpoint, with no region; this assignment does
        // not close an older client, and checkConnect calls it only while client is null.
        client = new ObsClient(ak, sk, endpoint);
    }

    /**
     * The unlocked test skips the lock once connected; the locked test keeps a thread that waited
     * from building a second client.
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
        // setContentLength takes a Long here, so the int length of the array is widened; an empty
        // array uploads a zero-byte object.
        metadata.setContentLength((long) buffer.length);
        try {
            client.putObject(bucket, path, new ByteArrayInputStream(buffer), metadata);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Logged with its stack trace and rethrown as a BaseException that names the stripped
            // key.
            BaseException.throwException("上传文件[{}]失败：{}", path, e.getMessage());
        }
    }

    private void putFile(String bucket, String path, File file) {
        checkConnect();
        path = clearPathHead(path);
        try {
            // ObsClient takes the content and length from the file.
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
        // Only the content stream is kept, not the object getObject returns, so the finally block
        // closes just this stream.
        InputStream in = null;
        try {
            in = client.getObject(bucket, path).getObjectContent();
            // Reads the whole object into memory.
            return in.readAllBytes();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("读取文件[{}]失败：{}", path, e.getMessage());
            return null;
        } finally {
            // Runs on success and on failure; in is still null when getObject failed.
            FileUtil.close(in);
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
        InputStream in = null;
        try {
            in = client.getObject(bucket, path).getObjectContent();
            // REPLACE_EXISTING lets the same target be written twice, as copy.txt is in
            // StorageDriversTest; without it Files.copy throws FileAlreadyExistsException when
            // file already exists.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("读取文件[{}]失败：{}", path, e.getMessage());
        } finally {
            FileUtil.close(in);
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
            // The message carries only the client's text, without the key.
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
            // doesObjectExist answers false for a missing key, so only other failures reach the
            // catch.
            return client.doesObjectExist(bucket, clearPathHead(path));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException(e.getMessage());
            return false;
        }
    }

    private HuaWeiOSS() {
        // Private so that only instance exists; the hook closes the client when the JVM stops.
        SystemRunHook.addShutdownHook(() -> shutdown());
    }

    public void shutdown() {
        // Returns at once when never connected, so init can call this first.
        if (null == client) {
            return;
        }
        try {
            client.close();
            // Cleared so that the next storage call reconnects through checkConnect.
            client = null;
        } catch (Exception e) {

        }
    }
}
