/*
 * Keeps one RootConfig in memory, loaded from libs/config.json under the run path when the bean
 * starts. It is written back only when saveConfig or reset is called, so setter changes touch just
 * the in-memory copy and are lost on restart unless saved. checkConfig verifies that the service
 * address and the OSS map are set. createOssService turns the OSS map's serviceId into a driver
 * through OssService and builds the adapter from that driver and the map.
 */
package com.zalvario.tools.filetransfer.apps.conf.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.zalvario.tools.filetransfer.apps.adapters.OssAdapter;
import com.zalvario.tools.filetransfer.apps.conf.bean.RootConfig;
import com.zalvario.tools.filetransfer.apps.oss.comps.OssService;
import com.zalvario.tools.filetransfer.apps.oss.form.OssForm;
import com.zalvario.tools.filetransfer.common.utils.GdFilePath;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 配置文件
 */
@Component
public class ConfigFileService extends BaseBusiness {
    /**
     * Starts as an empty config so the getters work when no file exists or loading fails.
     */
    private RootConfig config = new RootConfig();

    @Autowired
    private OssService ossService;

    @PostConstruct
    public void init() {
        // Runs after injection. A missing file keeps the empty default, and a read error is only
        // logged, which also leaves the default in place.
        File file = new File(getConfigFilePath());
        if (!file.exists()) {
            return;
        }
        try {
            byte[] buffer = FileUtil.readFile(file);
            String json = new String(buffer, StandardCharsets.UTF_8);
            config = StringUtil.fromJson(json, RootConfig.class);
        } catch (IOException e) {
            log.error("读取配置文件失败：" + e.getMessage());
        }
    }

    private String getConfigFilePath() {
        return GdFilePath.getRunPath() + "/libs/config.json";
    }

    public Map<String, Object> getOss() {
        // A missing map is created and stored in the config, so entries the caller puts into the
        // returned map become part of what saveConfig writes.
        Map<String, Object> item = config.getOss();
        if (null == item) {
            item = new HashMap<>();
            config.setOss(item);
        }
        return item;
    }

    public void setOss(Map<String, Object> config) {
        this.config.setOss(config);
    }

    public void saveConfig() {
        String configFile = getConfigFilePath();
        String json = StringUtil.toJson(config);
        File f = new File(configFile);
        // Creates the libs directory when it does not exist yet, so the first save can write the
        // file.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        try {
            FileUtil.saveFile(configFile, json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            BaseException.throwException("保存配置文件错误：{}", e.getMessage());
        }
    }

    public RootConfig getConfig() {
        return config;
    }

    public String getFileservicePath() {
        return config.getFileservicePath();
    }

    public void setFileservicePath(String fileservicePath) {
        this.config.setFileservicePath(fileservicePath);
    }

    public void checkConfig() {
        // Checks run in order: the whole config, then the service address, then a non-empty OSS
        // map; the first missing item is reported.
        if (null == this.config) {
            BaseException.throwException("配置信息不完整请先配置参数");
        }
        StringUtil.checkInput(config.getFileservicePath(), "谷神文件服务地址未设置");
        if (StringUtil.isCollNull(config.getOss())) {
            BaseException.throwException("目标OSS服务信息未配置");
        }
    }

    public OssAdapter createOssService() {
        String serviceId = (String) config.getOss().get("serviceId");
        OssForm ossinfo = ossService.getOssInfo(serviceId);
        if (null == ossinfo) {
            BaseException.throwException("OSS服务商编码[{}]无效", serviceId);
        }
        return OssAdapter.create(ossinfo.getDriver(), this.getOss());
    }

    /**
     * Writes an empty config rather than deleting the file, so the next startup also loads empty
     * settings.
     */
    public void reset() {
        this.config = new RootConfig();
        this.saveConfig();
    }
}
