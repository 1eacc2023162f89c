/*
 * Builds directory path strings by joining segments with "/" onto the web app's real path from
 * HttpUtils. The methods chain: the files root sits under the run path, temp sits under files, and
 * export and upload-temp sit under temp. Only strings are built; no directory is created or
 * checked.
 */
package com.zalvario.tools.filetransfer.common.utils;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.HttpUtils;

public class GdFilePath {

    //JAVA WEB实际目录
    public static final String TEMP_PATH        = "temp";
    public static final String UPLOAD_PATH      = "upload";
    public static final String WEBS_PATH        = "webresources";

    public static final String UPFILE_PATH      = "files";
    public static final String EXPORT_PATH      = "export";

    //通过环境动态获取工程物理路径
    public static String getRunPath() {
        // Every other method starts from this value, so each call reads the path again.
        return HttpUtils.getWebAppRealPath();
    }

    //获取静态文件目录
    public static String getWebDocPath() {
        String root = getRunPath();
        // With a run path of "/app", this gives "/app/webresources".
        return String.format("%s/%s", root, WEBS_PATH);
    }
    //获取静态文件上传目录
    public static String getWebUploadPath() {
        String root = getWebDocPath();
        return String.format("%s/%s", root, UPLOAD_PATH);
    }
    //获取文件目录
    public static String getFilePath() {
        String root = getRunPath();
        return String.format("%s/%s", root, UPFILE_PATH);
    }
    //获取临时目录
    public static String getTempPath() {
        String root = getFilePath();
        return String.format("%s/%s", root, TEMP_PATH);
    }
    //获取随机临时目录
    public static String getRandTempPath() {
        String temp = getTempPath();
        // A new StringUtil.GUID() value is appended on each call, so each call builds a fresh
        // subfolder path under temp.
        return String.format("%s/%s", temp, StringUtil.GUID());
    }
    //获取附件目录
    public static String getFileUploadPath() {
        String root = getFilePath();
        return String.format("%s/%s", root, UPLOAD_PATH);
    }
    //获取EXPORT目录
    public static String getFileExportPath() {
        // Export sits under temp, not directly under files: "/app/files/temp/export".
        String root = getTempPath();
        return String.format("%s/%s", root, EXPORT_PATH);
    }
    //获取临时上传目录
    public static String getFileUploadTempPath() {
        String root = getTempPath();
        // Gives "/app/files/temp/upload", which is separate from getFileUploadPath's
        // "/app/files/upload", although both use UPLOAD_PATH.
        return String.format("%s/%s", root, UPLOAD_PATH);
    }
}
