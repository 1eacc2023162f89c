/*
 * Adapts the AwsOSS client to the OssAdapter contract, so that OssAdapter.create can build it from
 * a config map by reflection. The constructor reads the endpoint, both bucket names, keys and
 * region, and initialises the instance from AwsOSS.getInstance(). Each other method looks that
 * instance up again and forwards its arguments unchanged. The adapter keeps no fields, so
 * construction must happen before any transfer call.
 */
package com.zalvario.tools.filetransfer.apps.adapters.impl;

import com.zalvario.plugin.oss.aws.util.AwsOSS;
import com.zalvario.tools.filetransfer.apps.adapters.base.BaseOssAdapter;

import java.io.File;
import java.util.Map;

public class AwsOssAdapter extends BaseOssAdapter {

    public AwsOssAdapter(Map<String, Object> config) {
        // Unlike the Ali adapter, no setting gets a default here; a missing key passes null into
        // init, and a non-string value throws ClassCastException.
        String endpoint = (String) config.get("endpoint");
        String privateBucket = (String) config.get("privateBucket");
        String publicBucket = (String) config.get("publicBucket");
        String ak = (String) config.get("accessKey");
        String sk = (String) config.get("secretKey");
        String region = (String) config.get("region");
        // Here the endpoint comes first, then the buckets, keys and region; the Ali and Huawei
        // calls order their arguments differently.
        AwsOSS.getInstance().init(endpoint, privateBucket, publicBucket, ak, sk, region, 7);
    }

    @Override
    public void putFile(String path, File file) {
        AwsOSS.getInstance().putFile(path, file);
    }

    @Override
    public void putFile(String path, byte[] buffer) {
        AwsOSS.getInstance().putFile(path, buffer);
    }

    @Override
    public void putWebFile(String path, byte[] buffer) {
        AwsOSS.getInstance().putWebFile(path, buffer);
    }

    @Override
    public void putWebFile(String path, File file) {
        AwsOSS.getInstance().putWebFile(path, file);
    }

    @Override
    public byte[] getFile(String path) {
        return AwsOSS.getInstance().getFile(path);
    }

    @Override
    public byte[] getWebFile(String path) {
        return AwsOSS.getInstance().getWebFile(path);
    }

    @Override
    public void getFile(String path, File file) {
        AwsOSS.getInstance().getFile(path, file);
    }

    @Override
    public void getWebFile(String path, File file) {
        AwsOSS.getInstance().getWebFile(path, file);
    }

    @Override
    public boolean isFileExists(String path) {
        return AwsOSS.getInstance().isFileExists(path);
    }

    @Override
    public boolean isWebFileExists(String path) {
        return AwsOSS.getInstance().isWebFileExists(path);
    }

    @Override
    public void delFile(String path) {
        AwsOSS.getInstance().delFile(path);
    }

    @Override
    public void delWebFile(String path) {
        AwsOSS.getInstance().delWebFile(path);
    }

    @Override
    public void close() {
        // Closing delegates to shutdown on the instance the constructor initialised.
        AwsOSS.getInstance().shutdown();
    }
}
