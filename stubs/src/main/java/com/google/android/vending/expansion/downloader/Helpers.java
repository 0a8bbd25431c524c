/* Stand-in for the APK-expansion downloader library's Helpers: computes the expansion file name
 * ("main"/"patch".<version>.<package>.obb) and its save path under the context's OBB dir, and checks the
 * file's existence and size on disk. It also remembers each file checked with a size, so that
 * DownloaderClientMarshaller can tell whether the files the code names are present. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Helpers {

    /** Expansion files the code has checked (file name -> expected size), in the order first checked. */
    private static final Map<String, Long> sNamedFiles = new LinkedHashMap<String, Long>();

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String getSaveFilePath(Context c) {
        File obbDir = c.getObbDir();
        if (obbDir == null) {
            obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        }
        return obbDir.getPath();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        if (fileSize > 0) {
            synchronized (sNamedFiles) {
                sNamedFiles.put(fileName, fileSize);
            }
        }
        File fileForNewFile = new File(generateSaveFileName(c, fileName));
        if (fileForNewFile.exists()) {
            if (fileForNewFile.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                fileForNewFile.delete();
            }
        }
        return false;
    }

    /** The expansion files checked so far with a size (file name -> expected size). */
    static Map<String, Long> getNamedFiles() {
        synchronized (sNamedFiles) {
            return new LinkedHashMap<String, Long>(sNamedFiles);
        }
    }
}
