package com.belberio.android.sdk.end.djitads;

import java.io.File;

final class FileUtils {

    /**
     * Creates the directory and its parents if missing.
     */
    static File createDirectory(String path) {
        File directory = new File(path);
        directory.mkdirs();
        return directory;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
