/*
 * Adapts the platform's ZalvarioFileService interface onto the AliOSS singleton: the plain methods
 * work on the private bucket and the Web methods on the public one. The constructor registers init
 * as a system run hook. When that hook runs, initFileService reads settings from the Spring
 * environment, fills defaults and checks required keys. It then stores proxy settings and finally
 * configures AliOSS, which builds its OSS client lazily on the first operation. Upload and
 * existence calls let AliOSS exceptions through. The delete, download and read wrappers log
 * failures and return a status code or null instead.
 */
package com.zalvario.plugin.oss.ali.comps;

import com.lorrilio.faas.core.common.cache.SystemRunHook;
import com.lorrilio.faas.run.common.utils.comps.ZalvarioFileService;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.zalvario.plugin.oss.ali.util.AliOSS;
import com.zalvario.tools.filetransfer.common.utils.GdFilePath;

import java.io.File;

import org.springframework.stereotype.Component;

/**
 * The bean name equals ID, and initFileService only configures AliOSS when
 * "zalvario.file-service.adapter" holds exactly this string.
 */
@Component("com.zalvario.plugin.oss.ali.comps.AliFileService")
public class AliFileService extends BaseBusiness implements ZalvarioFileService {

    public static final String ID = "com.zalvario.plugin.oss.ali.comps.AliFileService";


    /**
     * Configuration is not done in the constructor but deferred to the hook registered here.
     */
    public AliFileService() {
        SystemRunHook.addhook(() -> init());
    }

    /**
     * Any failure from initFileService, such as a missing required key, is only logged, so AliOSS
     * can stay unconfigured and its later calls then fail in connect.
     */
    public void init() {
        try {
            initFileService();
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    private void initFileService() {
        String adapter = environment.getProperty("zalvario.file-service.adapter");
        // When a different adapter is selected, this bean returns without touching AliOSS, so
        // another adapter bean can own the file service.
        if (!StringUtil.equals(ID, adapter)) {
            log.warn("当前谷神服务配置的文件服务为[{}]不是本服务[{}]的适配器", adapter, ID);
            return;
        }
        String privateBucket = environment.getProperty("zalvario.file-service.oss.ali.private-bucket");
        String publicBucket = environment.getProperty("zalvario.file-service.oss.ali.public-bucket");
        String region = environment.getProperty("zalvario.file-service.oss.ali.region");
        String endpoint = environment.getProperty("zalvario.file-service.oss.ali.endpoint");
        String ak = environment.getProperty("zalvario.file-service.oss.ali.access-key");
        String sk = environment.getProperty("zalvario.file-service.oss.ali.secret-key");
        String viewtime = environment.getProperty("zalvario.file-service.oss.ali.private-file-url.timeout-days");
        // Defaults applied below: 15 days for the presigned URL lifetime, CNAME support on, and
        // signature version 4.
        if (StringUtil.isNull(viewtime)) {
            viewtime = "15";
        }

        String supportCname = environment.getProperty("zalvario.file-service.oss.ali.support-cname");
        String signatureVersion = environment.getProperty("zalvario.file-service.oss.ali.signature-version");
        if (StringUtil.isNull(supportCname)) {
            supportCname = "true";
        }
        if (StringUtil.isNull(signatureVersion)) {
            signatureVersion = "4";
        }
        // Only the endpoint, both buckets and both keys are checked here; region may be absent,
        // and AliOSS then stores an empty string.
        if (StringUtil.isNull(endpoint)) {
            BaseException.throwException("云存储文件服务配置错误，文件服务端点[{}]未配置", "zalvario.file-service.oss.ali.endpoint");
        }
        if (StringUtil.isNull(privateBucket)) {
            BaseException.throwException("云存储文件服务配置错误，私密桶编码[{}]未配置", "zalvario.file-service.oss.ali.private-bucket");
        }
        if (StringUtil.isNull(publicBucket)) {
            BaseException.throwException("云存储文件服务配置错误，公有桶编码[{}]未配置", "zalvario.file-service.oss.ali.public-bucket");
        }
        if (StringUtil.isNull(ak)) {
            BaseException.throwException("云存储文件服务配置错误，秘钥编码[{}]未配置", "zalvario.file-service.oss.ali.access-key");
        }
        if (StringUtil.isNull(sk)) {
            BaseException.throwException("云存储文件服务配置错误，私钥编码[{}]未配置", "zalvario.file-service.oss.ali.secret-key");
        }

        // Proxy values are stored before init and read by connect when the client is first built.
        initProxy();

        // Only the exact string "true" enables CNAME, so "TRUE" turns it off. A non-numeric
        // signature version or timeout makes parseInt throw, which init logs, and AliOSS then
        // never receives these settings.
        AliOSS.getInstance().init(privateBucket, publicBucket, ak, sk, endpoint, region, supportCname.equals("true"), Integer.parseInt(signatureVersion), Integer.parseInt(viewtime));
    }

    private void initProxy() {
        String host = environment.getProperty("golden.system.proxy.host");
        String port = environment.getProperty("golden.system.proxy.port");
        // Host and port both have to be present; the user name and password are optional, and
        // AliOSS keeps them only when both are given.
        if (StringUtil.isBlankOne(host, port)) {
            return;
        }
        String userName = environment.getProperty("golden.system.proxy.user-name");
        String password = environment.getProperty("golden.system.proxy.password");
        AliOSS.getInstance().initProxy(host, port, userName, password);
    }

    @Override
    public void putFile(String filePath, byte[] buf) {
        AliOSS.getInstance().putFile(filePath, buf);
    }

    @Override
    public void putFile(String filePath, File file) {
        AliOSS.getInstance().putFile(filePath, file);
    }

    @Override
    public void putWebFile(String filePath, byte[] buf) {
        AliOSS.getInstance().putWebFile(filePath, buf);
    }

    @Override
    public void putWebFile(String filePath, File file) {
        AliOSS.getInstance().putWebFile(filePath, file);
    }

    @Override
    public File getTempFile(String filePath) {
        // The local copy mirrors the remote key under the temp root: the temp path is joined with
        // a key such as a/b.txt, and mkdirs creates the a directory and its parents.
        String temp = GdFilePath.getTempPath() + filePath;
        File file = new File(temp);
        file.getParentFile().mkdirs();
        // A download failure propagates from AliOSS here, unlike in the other readers. The object
        // is removed from the private bucket only after a successful download, and a failed
        // removal is logged while the local file is still returned.
        AliOSS.getInstance().getFile(filePath, file);
        try {
            AliOSS.getInstance().delFile(filePath);
        } catch (Exception e) {
            log.error("删除临时文件[{}]失败：{}", filePath, e.getMessage());
        }
        return file;
    }

    @Override
    public void removeTempFile(String filePath) {
        try {
            AliOSS.getInstance().delFile(filePath);
        } catch (Exception e) {
            log.error("删除临时文件[{}]失败：{}", filePath, e.getMessage());
        }
    }

    @Override
    public int delWebFile(String fileName) {
        try {
            AliOSS.getInstance().delWebFile(fileName);
        } catch (Exception e) {
            log.error("删除文件[{}]失败：{}", fileName, e.getMessage());
            // Both delete wrappers return 1 on any failure and 0 on success.
            return 1;
        }
        return 0;
    }

    @Override
    public int delFile(String fileName) {
        try {
            AliOSS.getInstance().delFile(fileName);
        } catch (Exception e) {
            log.error("删除文件[{}]失败：{}", fileName, e.getMessage());
            return 1;
        }
        return 0;
    }

    @Override
    public File downloadFileToTemp(String fileName) {
        File file = new File(fileName);

        // Only the last name segment of the key is kept, placed in a fresh random temp directory,
        // e.g. docs/report.pdf downloads to that directory as report.pdf; a failed download yields
        // null.
        String tempFile = GdFilePath.getRandTempPath();
        // 获取文件名
        file = new File(tempFile, file.getName());
        file.getParentFile().mkdirs();

        try {
            AliOSS.getInstance().getFile(fileName, file);
        } catch (Exception e) {
            log.error("下载文件[{}]失败：{}", fileName, e.getMessage());
            return null;
        }
        return file;
    }

    @Override
    public File downloadWebFileToTemp(String fileName) {
        File file = new File(fileName);

        String tempFile = GdFilePath.getRandTempPath();
        // 获取文件名
        file = new File(tempFile, file.getName());
        file.getParentFile().mkdirs();

        try {
            AliOSS.getInstance().getWebFile(fileName, file);
        } catch (Exception e) {
            log.error("下载文件[{}]失败：{}", fileName, e.getMessage());
            return null;
        }
        return file;
    }

    @Override
    public byte[] getFile(String fileName) {
        try {
            // AliOSS buffers the whole object in memory; null tells the caller the read failed.
            return AliOSS.getInstance().getFile(fileName);
        } catch (Exception e) {
            log.error("下载文件[{}]失败：{}", fileName, e.getMessage());
            return null;
        }
    }

    @Override
    public byte[] getWebFile(String fileName) {
        try {
            return AliOSS.getInstance().getWebFile(fileName);
        } catch (Exception e) {
            log.error("下载文件[{}]失败：{}", fileName, e.getMessage());
            return null;
        }
    }

    @Override
    public String getFileUrl(String fileName, String type, String fileKey) {
        // type and fileKey are not used; the URL is presigned for the private bucket.
        return AliOSS.getInstance().getFileUrl(fileName);
    }

    @Override
    public String getWebFileUrl(String fileName) {
        // For the public bucket the file name itself is returned as the URL; no presigning or host
        // prefix is added.
        return fileName;
    }

    @Override
    public boolean isFileExists(String fileName) {
        // Errors during the check propagate as exceptions rather than being mapped to false.
        return AliOSS.getInstance().isFileExists(fileName);
    }

    @Override
    public boolean isWebFileExists(String fileName) {
        return AliOSS.getInstance().isWebFileExists(fileName);
    }
}
