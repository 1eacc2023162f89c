// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.utils.utils.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.FileSystemUtils;

public class FileUtil {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(AutoCloseable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    public static void deleteDir(File dir) {
        FileSystemUtils.deleteRecursively(dir);
    }

    public static void deleteDir(String dir) {
        deleteDir(new File(dir));
    }

    public static byte[] readFile(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static void saveFile(String path, byte[] buffer) throws IOException {
        Files.write(Paths.get(path), buffer);
    }

    /**
     * The bytes of a classpath resource, such as "/config/a.json".
     */
    public static byte[] readResourceFile(String path) {
        try (InputStream in = new ClassPathResource(path).getInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
