// Stand-in for the maker's universal library (not served): file helpers.
package com.fenrorex.universal.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /** Writes the bytes to path (parent folders made); false on failure. */
    public static boolean bytesToFile(String path, byte[] content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
