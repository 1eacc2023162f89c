/*
 * Holds one process-wide OSS client configuration and the lazily built client, and maps upload,
 * download, delete, existence and presigned-URL operations onto a private and a public bucket.
 * init stores settings and marks the instance ready, and initProxy stores optional proxy values.
 * checkConnect then builds the client on first use by calling connect under a lock. Key-based
 * operations strip one leading slash before calling the SDK, and most of them log SDK failures and
 * pass them to BaseException.throwException. All callers of getInstance share these settings and
 * the client; the constructor's shutdown hook closes the client when the system stops.
 */
package com.zalvario.plugin.oss.ali.util;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.common.comm.SignVersion;
import com.aliyun.oss.model.Bucket;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.ListObjectsV2Result;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.lorrilio.faas.core.common.cache.SystemRunHook;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * 阿里云oss 工具类
 */
public class AliOSS extends BaseBusiness {
    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final AliOSS instance = new AliOSS();
    /**
     * Marked volatile so the unlocked null check in checkConnect sees a client published by
     * another thread; shutdown resets it to null so the next operation reconnects.
     */
    private volatile OSS client;
    private boolean isInit = false;
    /**
     * Guards only client creation in checkConnect.
     */
    private Object lock = new Object();
    private String privateBucket;
    private String publicBucket;
    private String ak;
    private String sk;
    /**
     * Empty rather than null before init; init also maps a null region to empty.
     */
    private String region = "";
    private String endpoint;
    private String proxyHost;
    private String proxyPort;
    private String proxyUser;
    private String proxyPass;
    /**
     * Number of days added to the current date to set presigned URL expiry.
     */
    private int privateFileViewDays = 15;
    private boolean supportCname;
    private int signatureVersion;

    public static AliOSS getInstance() {
        return instance;
    }

    /**
     * Removes one leading slash only, e.g. /a/b.txt becomes a/b.txt but //a.txt becomes /a.txt; a
     * null path throws NullPointerException.
     */
    private String clearPathHead(String path) {
        if (!path.startsWith("/")) {
            return path;
        }
        return path.substring(1);
    }

    /**
     * isInit is set last, and connect refuses to build a client until it is true. A client that
     * already exists is shut down, so the next call connects with the new settings.
     */
    public void init(String privateBucket, String publicBucket, String ak, String sk, String endpoint, String region, boolean supportCname, int signatureVersion, int privateFileViewDays) {
        shutdown();
        this.privateBucket = privateBucket;
        this.publicBucket = publicBucket;
        this.privateFileViewDays = privateFileViewDays;
        this.ak = ak;
        this.sk = sk;

        this.endpoint = endpoint;
        this.region = null == region ? "" : region;
        this.supportCname = supportCname;
        this.signatureVersion = signatureVersion;
        isInit = true;
    }

    /**
     * Stores proxy values that take effect at the next connect. A blank host or port leaves
     * earlier values in place, and credentials are kept only when both user and password are
     * present.
     */
    public void initProxy(String host, String port, String userName, String password) {
        if (StringUtil.isBlankOne(host, port)) {
            return;
        }
        this.proxyHost = host;
        this.proxyPort = port;

        if (StringUtil.isBlankOne(userName, password)) {
            return;
        }

        this.proxyUser = userName;
        this.proxyPass = password;
    }

    public void connect() {
        if (!isInit) {
            BaseException.throwException("当前云存储未初始化参数，请现初始化参数后再连接");
        }

        // Reconnecting closes any existing client before a new one replaces it.
        if (null != client) {
            shutdown();
        }

        DefaultCredentialProvider provider = new DefaultCredentialProvider(ak, sk);
        ClientBuilderConfiguration clientBuilderConfiguration = new ClientBuilderConfiguration();
        // 1 and 2 select V1 and V2; any other number, including the default 4, falls back to V4.
        if (1 == signatureVersion) {
            clientBuilderConfiguration.setSignatureVersion(SignVersion.V1);
        } else if (2 == signatureVersion) {
            clientBuilderConfiguration.setSignatureVersion(SignVersion.V2);
        } else {
            clientBuilderConfiguration.setSignatureVersion(SignVersion.V4);
        }
        clientBuilderConfiguration.setSupportCname(supportCname);
        OSSClientBuilder.OSSClientBuilderImpl builder = OSSClientBuilder.create();
        builder.credentialsProvider(provider);
        builder.clientConfiguration(clientBuilderConfiguration);
        builder.region(region);
        builder.endpoint(endpoint);

        // The proxy is set on the same configuration object already handed to the builder, before
        // build is called.
        initProxy(clientBuilderConfiguration);

        client = builder.build();
    }

    private void initProxy(ClientConfiguration clientConfig) {
        if (null == clientConfig) {
            return;
        }
        if (StringUtil.isNull(proxyHost)) {
            return;
        }
        clientConfig.setProxyHost(proxyHost);
        // The port must be numeric, since parseInt otherwise throws and connect fails.
        clientConfig.setProxyPort(Integer.parseInt(proxyPort));

        if (StringUtil.isBlankOne(proxyUser, proxyPass)) {
            return;
        }
        clientConfig.setProxyUsername(proxyUser);
        clientConfig.setProxyPassword(proxyPass);
    }


    public OSS getClient() {
        return client;
    }


    /**
     * The plain methods use the private bucket, the Web methods the public one.
     */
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

    /**
     * Content length is the array length, e.g. a 2048-byte array is sent with length 2048.
     */
    private void putFile(String bucket, String path, byte[] buffer) {
        InputStream is = new ByteArrayInputStream(buffer);
        putFile(bucket, path, is, buffer.length);
        FileUtil.close(is);
    }

    /**
     * A missing file fails at FileInputStream and is reported through the same upload error; the
     * stream is closed in finally either way.
     */
    private void putFile(String bucket, String path, File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            putFile(bucket, path, is, file.length());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("文件上传失败：{}", e.getMessage());
        } finally {
            FileUtil.close(is);
        }
    }

    private void putFile(String bucket, String path, InputStream is, long len) {
        // The first upload after init pays the cost of building the client.
        checkConnect();
        try {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(len);
            path = clearPathHead(path);
            client.putObject(bucket, path, is, metadata);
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
        OSSObject result = null;
        path = clearPathHead(path);
        GetObjectRequest request = new GetObjectRequest(bucket, path);

        try {
            result = client.getObject(request);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("读取文件[{}]失败：{}", path, e.getMessage());
            return null;
        }

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        InputStream in = result.getObjectContent();
        try {
            while (true) {
                // Reads in 512 KiB chunks until read returns -1 at end of stream. For example, a
                // 1,200,000-byte object needs at least three data reads (524288, 524288, 151424)
                // plus the final read that ends the loop.
                byte[] bt = new byte[512 * 1024];
                int r = in.read(bt);
                if (r <= 0) {
                    break;
                }
                bs.write(bt, 0, r);
            }
            return bs.toByteArray();
        } catch (Exception e) {
            BaseException.throwException("读取文件[{}]失败：{}", path, e.getMessage());
            return null;
        } finally {
            // The content stream, the buffer and the OSSObject are closed whether reading succeeds
            // or fails.
            FileUtil.close(in);
            FileUtil.close(bs);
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
        GetObjectRequest request = new GetObjectRequest(bucket, path);

        try {
            // The SDK writes the object straight to the file instead of buffering it in memory.
            client.getObject(request, file);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException("读取文件[{}]失败：{}", path, e.getMessage());
        }
    }

    public void delFile(String filePath) {
        delFile(privateBucket, filePath);
    }

    public void delWebFile(String filePath) {
        delFile(publicBucket, filePath);
    }

    private void delFile(String bucket, String path) {
        checkConnect();
        try {
            path = clearPathHead(path);
            client.deleteObject(bucket, path);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException(e.getMessage());
        }
    }

    public boolean isFileExists(String filePath) {
        return fileExists(privateBucket, filePath);
    }

    public boolean isWebFileExists(String filePath) {
        return fileExists(publicBucket, filePath);
    }

    private boolean fileExists(String bucket, String filePath) {
        checkConnect();
        try {
            filePath = clearPathHead(filePath);
            // An SDK error, such as rejected credentials, surfaces as an exception rather than as
            // false.
            return client.doesObjectExist(bucket, filePath);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            BaseException.throwException(e.getMessage());
            return false;
        }
    }

    /**
     * 获取访问URL，发私密库的文件
     */
    public String getFileUrl(String path) {
        checkConnect();
        // The link expires privateFileViewDays after now (15 unless configured) and only covers the
        // private bucket.
        Date d = Format.dateAdd(new Date(), this.privateFileViewDays);
        path = clearPathHead(path);
        // Unlike most other operations, SDK errors here are neither caught nor logged.
        URL url = client.generatePresignedUrl(privateBucket, path, d);
        return url.toString();
    }

    public ListObjectsV2Result listObjects() {
        checkConnect();
        // Lists only the private bucket, using the SDK's default listing options.
        return client.listObjectsV2(privateBucket);
    }

    public List<Bucket> listBuckets() {
        checkConnect();
        return client.listBuckets();
    }

    /**
     * The unlocked test skips locking once a client exists. The second test inside the lock stops
     * two threads that both saw null from building two clients.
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

    private AliOSS() {
        // Registers the hook that closes the client when the system stops.
        SystemRunHook.addShutdownHook(() -> shutdown());
    }

    public void shutdown() {
        if (null == client) {
            return;
        }

        // client is cleared only when client.shutdown returns normally; if it throws, the
        // exception is swallowed and the field keeps the old client.
        try {
            client.shutdown();
            client = null;
        } catch (Exception e) {

        }
    }
}
