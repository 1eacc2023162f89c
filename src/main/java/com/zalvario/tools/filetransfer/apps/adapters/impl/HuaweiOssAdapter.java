/*
 * Adapts the HuaWeiOSS client to the OssAdapter contract, so that OssAdapter.create can build it
 * from a config map by reflection. The constructor reads the endpoint, both bucket names and keys,
 * and initialises the instance from HuaWeiOSS.getInstance(). Each other method looks that instance
 * up again and forwards its arguments unchanged. No fields are kept, so construction must come
 * before any transfer call.
 */
package com.zalvario.tools.filetransfer.apps.adapters.impl;

import com.zalvario.plugin.oss.huawei.util.HuaWeiOSS;
import com.zalvario.tools.filetransfer.apps.adapters.base.BaseOssAdapter;

import java.io.File;
import java.util.Map;

public class HuaweiOssAdapter extends BaseOssAdapter {

    public HuaweiOssAdapter(Map<String, Object> config) {
        // No region is read, so a region entry in the config has no effect on this adapter; a
        // missing key passes null into init.
        String endpoint = (String) config.get("endpoint");
        String privateBucket = (String) config.get("privateBucket");
        String publicBucket = (String) config.get("publicBucket");
        String ak = (String) config.get("accessKey");
        String sk = (String) config.get("secretKey");
        // The buckets and keys come before the endpoint in this call, as in the Ali adapter but
        // unlike the Aws one.
        HuaWeiOSS.getInstance().init(privateBucket, publicBucket, ak, sk, endpoint, 7);
    }

    @Override
    public void putFile(String path, File file) {
        HuaWeiOSS.getInstance().putFile(path, file);
    }

    @Override
    public void putFile(String path, byte[] buffer) {
        HuaWeiOSS.getInstance().putFile(path, buffer);
    }

    @Override
    public void putWebFile(String path, byte[] buffer) {
        HuaWeiOSS.getInstance().putWebFile(path, buffer);
    }

    @Override
    public void putWebFile(String path, File file) {
        HuaWeiOSS.getInstance().putWebFile(path, file);
    }

    @Override
    public byte[] getFile(String path) {
        return HuaWeiOSS.getInstance().getFile(path);
    }

    @Override
    public byte[] getWebFile(String path) {
        return HuaWeiOSS.getInstance().getWebFile(path);
    }

    @Override
    public void getFile(String path, File file) {
        HuaWeiOSS.getInstance().getFile(path, file);
    }

    @Override
    public void getWebFile(String path, File file) {
        HuaWeiOSS.getInstance().getWebFile(path, file);
    }

    @Override
    public boolean isFileExists(String path) {
        return HuaWeiOSS.getInstance().isFileExists(path);
    }

    @Override
    public boolean isWebFileExists(String path) {
        return HuaWeiOSS.getInstance().isWebFileExists(path);
    }

    @Override
    public void delFile(String path) {
        HuaWeiOSS.getInstance().delFile(path);
    }

    @Override
    public void delWebFile(String path) {
        HuaWeiOSS.getInstance().delWebFile(path);
    }

    @Override
    public void close() {
        // Closing delegates to shutdown on the instance the constructor initialised.
        HuaWeiOSS.getInstance().shutdown();
    }
}
