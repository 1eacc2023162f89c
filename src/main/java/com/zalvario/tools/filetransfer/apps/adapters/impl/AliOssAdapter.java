/*
 * Adapts the AliOSS client to the OssAdapter contract, built from a config map so that
 * OssAdapter.create can make it by reflection through the Map constructor. The constructor reads
 * string settings, fills defaults for the CNAME flag and signature version, and initialises the
 * instance returned by AliOSS.getInstance(). Every other method fetches that instance again on
 * each call and forwards its arguments unchanged, so the adapter holds no state of its own.
 * Construction must therefore come before any transfer call.
 */
package com.zalvario.tools.filetransfer.apps.adapters.impl;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.zalvario.plugin.oss.ali.util.AliOSS;
import com.zalvario.tools.filetransfer.apps.adapters.base.BaseOssAdapter;

import java.io.File;
import java.util.Map;

public class AliOssAdapter extends BaseOssAdapter {

    public AliOssAdapter(Map<String, Object> config) {
        // Every entry is cast straight to String, so a non-string value in the config throws
        // ClassCastException and fails the construction; StringUtil.isNull decides when a default
        // is used.
        String supportCname = (String) config.get("supportCname");
        String signatureVersion = (String) config.get("signatureVersion");
        if (StringUtil.isNull(supportCname)) {
            supportCname = "true";
        }
        if (StringUtil.isNull(signatureVersion)) {
            signatureVersion = "4";
        }
        String endpoint = (String) config.get("endpoint");
        String privateBucket = (String) config.get("privateBucket");
        String publicBucket = (String) config.get("publicBucket");
        String ak = (String) config.get("accessKey");
        String sk = (String) config.get("secretKey");
        String region = (String) config.get("region");
        // Only the exact text "true" turns CNAME on; "TRUE", "yes" or any other value gives false.
        boolean cname = supportCname.equals("true");
        // Non-numeric text such as "v4" makes parseInt throw NumberFormatException, which fails
        // construction; with no value set, the default "4" parses to 4.
        int sVersion = Integer.parseInt(signatureVersion);
        // The argument order here puts the buckets and keys before the endpoint and region, unlike
        // the Aws and Huawei init calls, so keep each call's own order when editing.
        AliOSS.getInstance().init(privateBucket, publicBucket, ak, sk, endpoint, region, cname, sVersion, 7);
    }

    /**
     * 上传文件
     *
     * @param path
     * @param file
     */
    @Override
    public void putFile(String path, File file) {
        AliOSS.getInstance().putFile(path, file);
    }

    @Override
    public void putFile(String path, byte[] buffer) {
        AliOSS.getInstance().putFile(path, buffer);
    }

    @Override
    public void putWebFile(String path, byte[] buffer) {
        AliOSS.getInstance().putWebFile(path, buffer);
    }

    @Override
    public void putWebFile(String path, File file) {
        AliOSS.getInstance().putWebFile(path, file);
    }

    /**
     * 获取文件
     *
     * @param path
     * @return
     */
    @Override
    public byte[] getFile(String path) {
        return AliOSS.getInstance().getFile(path);
    }

    @Override
    public byte[] getWebFile(String path) {
        return AliOSS.getInstance().getWebFile(path);
    }

    /**
     * 获取文件
     *
     * @param path
     * @param file
     */
    @Override
    public void getFile(String path, File file) {
        AliOSS.getInstance().getFile(path, file);
    }

    @Override
    public void getWebFile(String path, File file) {
        AliOSS.getInstance().getWebFile(path, file);
    }

    /**
     * 是否存在文件
     *
     * @param path 文件路径
     * @return
     */
    @Override
    public boolean isFileExists(String path) {
        return AliOSS.getInstance().isFileExists(path);
    }

    /**
     * 是否存在公共文件
     *
     * @param path 文件路径
     * @return
     */
    @Override
    public boolean isWebFileExists(String path) {
        return AliOSS.getInstance().isWebFileExists(path);
    }

    /**
     * 删除文件
     *
     * @param path
     */
    @Override
    public void delFile(String path) {
        AliOSS.getInstance().delFile(path);
    }

    /**
     * 删除公共文件
     *
     * @param path
     */
    @Override
    public void delWebFile(String path) {
        AliOSS.getInstance().delWebFile(path);
    }

    /**
     * 关闭连接
     */
    @Override
    public void close() {
        // Closing goes through shutdown on the same instance that the constructor initialised, not
        // on anything held by this adapter.
        AliOSS.getInstance().shutdown();
    }
}
