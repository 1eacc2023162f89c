// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.utils.io.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

public class FileTools {

    public static List<String> readLines(File file, Charset charset) {
        try {
            return Files.readAllLines(file.toPath(), charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Appends each line and a line break, creating the file when it is missing.
     */
    public static void appendLines(List<String> lines, File file, Charset charset) {
        try {
            Files.write(file.toPath(), lines, charset, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
