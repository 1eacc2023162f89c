package com.zalvario.tools.filetransfer.apps.adapters;

import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Storage backend with two areas, plain files and public "web" files, each offering put, get,
 * exists and delete by path.
 */
public interface OssAdapter {

    /**
     * 上传普通文件
     *
     * @param path 文件存储路径
     * @param file 文件
     */
    void putFile(String path, File file);

    /**
     * 上传普通文件
     *
     * @param path   文件存储路径
     * @param buffer 文件内容
     */
    void putFile(String path, byte[] buffer);

    /**
     * 上传公共文件
     *
     * @param path   文件存储路径
     * @param buffer 文件内容
     */
    void putWebFile(String path, byte[] buffer);

    /**
     * 上传公共文件
     *
     * @param path 文件存储路径
     * @param file 文件
     */
    void putWebFile(String path, File file);

    /**
     * 获取文件
     *
     * @param path 文件路径
     * @return
     */
    byte[] getFile(String path);

    /**
     * 获取公共文件
     *
     * @param path 文件路径
     * @return
     */
    byte[] getWebFile(String path);

    /**
     * 获取文件
     *
     * @param path 文件路径
     * @param file 目标文件
     */
    void getFile(String path, File file);

    /**
     * 获取公共文件
     *
     * @param path 文件路径
     * @param file 目标文件
     */
    void getWebFile(String path, File file);

    /**
     * 是否存在文件
     *
     * @param path 文件路径
     * @return
     */
    boolean isFileExists(String path);

    /**
     * 是否存在公共文件
     *
     * @param path 文件路径
     * @return
     */
    boolean isWebFileExists(String path);

    /**
     * 删除文件
     *
     * @param path
     */
    void delFile(String path);

    /**
     * 删除公共文件
     *
     * @param path
     */
    void delWebFile(String path);

    /**
     * 关闭连接
     */
    void close();

    /**
     * Builds an adapter from a fully qualified class name. The class must have a public
     * constructor taking a Map, which receives config unchanged.
     */
    static OssAdapter create(String adapter, Map<String, Object> config) {
        try {
            Class<?> clazz = Class.forName(adapter);
            Constructor<?> c = clazz.getConstructor(Map.class);
            return (OssAdapter) c.newInstance(config);
        } catch (Exception e) {
            // Any reflection or constructor failure, including bad config inside the constructor,
            // is reported with only its message.
            BaseException.throwException("适配器初始化失败：{}", e.getMessage());
        }
        return null;
    }
}
