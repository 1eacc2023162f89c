/*
 * Records which files have been sent, spread over up to 50 slot files under libs/sendcache in the
 * run path; the slot is chosen by hashing a key. Each record is a text line of the form
 * path:time:size. saveSendCache appends lines as given, and loadSendCache reads a slot back into a
 * map keyed by path. One lock guards every slot's reads and appends within this bean, and reset
 * deletes the whole directory.
 */
package com.zalvario.tools.filetransfer.apps.conf.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.io.file.FileTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.zalvario.tools.filetransfer.apps.work.bean.TrFile;
import com.zalvario.tools.filetransfer.common.utils.GdFilePath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Component;

/**
 * 发送缓存记录
 */
@Component
public class SendCacheService extends BaseBusiness {
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * 存储容量
     */
    private static final int cacheFiles = 50;

    /**
     * 通过hash加载发送缓存
     */
    public Map<String, TrFile> loadSendCache(int slot) {
        // A slot with no file yet gives null, while an existing but empty file gives an empty map.
        File f = buildFileName(slot);
        if (!f.exists()) {
            return null;
        }
        List<String> lines = null;
        try {
            lock.lock();
            lines = FileTools.readLines(f, StandardCharsets.UTF_8);
        } finally {
            lock.unlock();
        }
        Map<String, TrFile> result = new HashMap<>();
        if (StringUtil.isCollNull(lines)) {
            return result;
        }
        for (String line : lines) {
            // Each line must split into at least 4 parts on ':'; any other line is skipped. The
            // last two parts are the time and size, and the rest is joined back into the path,
            // e.g. "D:/a.txt:1000:42" gives path "D:/a.txt", time 1000, size 42.
            String[] strs = line.split(":");
            // A path with no colon of its own, such as "/a.txt:1000:42", splits into only three
            // parts and so is skipped.
            if (strs.length < 4) {
                continue;
            }
            String path = String.join(":", Arrays.copyOfRange(strs, 0, strs.length - 2));
            String time = strs[strs.length - 2];
            String length = strs[strs.length - 1];
            TrFile fr = new TrFile();
            fr.setPath(path);
            fr.setTime(Long.parseLong(time));
            fr.setSize(Long.parseLong(length));
            // Lines are kept in append order, so a path recorded twice keeps its latest time and
            // size. A non-numeric time or size makes Long.parseLong throw out of this method.
            result.put(path, fr);
        }
        return result;
    }

    /**
     * 保存发送后的文件
     */
    public void saveSendCache(Integer hashCode, List<String> list) {
        File f = buildFileName(hashCode);
        try {
            lock.lock();
            // Lines are written exactly as given, with no format check here; loadSendCache later
            // drops any line it cannot split into path, time and size.
            FileTools.appendLines(list, f, StandardCharsets.UTF_8);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 计算hashcode
     */
    public int getHashCode(String str) {
        // For example, "a" has hash code 97, which gives slot 97 % 50 = 47.
        return getHashCode(str.hashCode());
    }

    /**
     * Maps a hash to one of 50 slots, e.g. -123 gives |-123 % 50| = 23, stored as sendcache/23.dat.
     */
    public int getHashCode(int hashcode) {
        return Math.abs(hashcode % cacheFiles);
    }

    /**
     * 计算文件存储名称
     */
    private File buildFileName(int slot) {
        // Slots from getHashCode fall in 0 to 49, so this check only trips on values passed in
        // directly.
        if (slot < 0 || slot > 99) {
            BaseException.throwException("hashcode error");
        }
        String filepath = "%s/libs/sendcache/%s.dat";
        String str = Format.format("00", slot);
        filepath = String.format(filepath, GdFilePath.getRunPath(), str);
        File f = new File(filepath);
        // Creates the sendcache directory on every lookup so appends can open the file. The
        // caller's exists check still tests the slot file itself.
        f.getParentFile().mkdirs();
        return f;
    }

    public void reset() {
        String path = GdFilePath.getRunPath() + "/libs/sendcache";
        FileUtil.deleteDir(path);
    }
}
