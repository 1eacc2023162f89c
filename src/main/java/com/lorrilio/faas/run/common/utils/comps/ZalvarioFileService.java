package com.lorrilio.faas.run.common.utils.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.io.File;

/**
 * Storage driver contract that keeps xml or web related files apart from all other files, so most
 * operations have a separate Web variant.
 */
public interface ZalvarioFileService {

    /**
     * 存入文件
     * @param filePath 存储路径
     * @param fileBytes 文件byte数组
     */
    void putFile(String filePath, byte[] fileBytes);

    /**
     * 存入文件
     * @param filePath 存储路径
     * @param localFile 文件
     */
    void putFile(String filePath, File localFile);

    /**
     * 存入文件 xml或者web相关的文件
     * @param filePath 存储路径
     * @param fileBytes 文件数组
     */
    void putWebFile(String filePath, byte[] fileBytes);

    /**
     * 存入文件 xml或者web相关的文件
     * @param filePath 存储路径
     * @param localFile 文件
     */
    void putWebFile(String filePath, File localFile);

    /**
     * 下载文件
     * @param path 存储路径
     * @return 下载的文件
     */
    File getTempFile(String path);

    void removeTempFile(String path);

    /**
     * 删除文件
     * @param filePath 文件路径
     * @return 删除的个数
     */
    int delWebFile(String filePath);

    /**
     * 删除文件 非xml或者web相关的其它文件
     * @param filePath 文件路径
     * @return 删除的个数
     */
    int delFile(String filePath);

    /**
     * 下载文件到临时目录
     * @param path 实际存储路径
     * @return 下载到本地的文件
     */
    File downloadFileToTemp(String path);


    /**
     * Web file counterpart of downloadFileToTemp.
     */
    File downloadWebFileToTemp(String path);

    byte[] getFile(String path);

    byte[] getWebFile(String path);


    String getFileUrl(String name, String type, String filePath);
    String getWebFileUrl(String filePath);

    /**
     * Drivers must override this. The default reports it as unsupported through
     * BaseException.throwException, and its false return is reached only if that call returns.
     */
    default boolean isFileExists(String path){
        BaseException.throwException("当前版本文件驱动不支持此方法，请升级文件驱动");
        return false;
    }

    /**
     * Follows the same rule as isFileExists, for the web file area.
     */
    default boolean isWebFileExists(String path){
        BaseException.throwException("当前版本文件驱动不支持此方法，请升级文件驱动");
        return false;
    }

}
