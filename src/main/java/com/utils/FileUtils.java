package com.utils;

import android.app.Activity;

import java.io.File;

/**
 * Folders for the photo flow. Both lie in the app's cache, which the FileProvider paths
 * (res/xml/file_paths.xml, cache-path ".") cover, and are created when missing.
 */
public class FileUtils {

    /**
     * Folder for the cropped pictures that uCrop writes.
     */
    public static String getCropDir(Activity activity) {
        return getDir(activity, "crop");
    }

    /**
     * Folder for the pictures the camera takes, shared with it through the FileProvider.
     */
    public static String getCameraDir(Activity activity) {
        return getDir(activity, "camera");
    }

    private static String getDir(Activity activity, String name) {
        File dir = new File(activity.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
