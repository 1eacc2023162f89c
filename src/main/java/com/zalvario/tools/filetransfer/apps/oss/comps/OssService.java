/*
 * Loads the OSS provider list from a bundled JSON resource once at startup and keeps it in memory
 * for lookups by id. Callers such as ConfigFileService.createOssService turn a found provider's
 * driver and a settings map into an OssAdapter. The connectivity test builds its own adapter and
 * checks four calls against a random one-byte file.
 */
package com.zalvario.tools.filetransfer.apps.oss.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvario.tools.filetransfer.apps.adapters.OssAdapter;
import com.zalvario.tools.filetransfer.apps.oss.form.OssForm;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

/**
 * OSS服务商列表
 */
@Component
public class OssService extends BaseBusiness {
    /**
     * 服务列表
     */
    private List<OssForm> ossServices;

    /**
     * Loads the provider list once at startup from the classpath resource
     * /config/oss-service.json.
     */
    @PostConstruct
    public void init() {
        byte[] buffer = FileUtil.readResourceFile("/config/oss-service.json");
        String json = new String(buffer, StandardCharsets.UTF_8);
        Gson gson = StringUtil.buildFromGson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds OssForm
        // objects instead of plain maps.
        Type t = new TypeToken<Collection<OssForm>>() {
        }.getType();
        this.ossServices = gson.fromJson(json, t);
    }

    /**
     * 获取OSS服务商列表
     */
    public List<OssForm> getOssServices() {
        // Returns the field itself, so changes a caller makes to the list affect later lookups.
        return this.ossServices;
    }

    /**
     * 获取OSS服务信息
     */
    public OssForm getOssInfo(String serviceId) {
        // Returns null both for an empty list and for an id with no match. When ids repeat, the
        // first match wins.
        if (StringUtil.isCollNull(ossServices)) {
            return null;
        }
        for (OssForm item : ossServices) {
            if (StringUtil.equals(item.getId(), serviceId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 服务配置连通性测试
     */
    public void doConfigTest(OssForm ossinfo, Map<String, Object> ossconfig) {
        OssAdapter service = OssAdapter.create(ossinfo.getDriver(), ossconfig);
        /**
         * 测试上传与删除
         */
        String path = "/upload/" + StringUtil.GUID() + ".dat";
        try {
            // The same GUID path is written and then deleted, first through the put/del pair and
            // then through the web pair.
            service.putFile(path, "1".getBytes());
            service.delFile(path);

            service.putWebFile(path, "1".getBytes());
            service.delWebFile(path);
        } finally {
            // The adapter is closed even when a put or delete throws; that exception still reaches
            // the caller as the test failure.
            service.close();
        }
    }
}
