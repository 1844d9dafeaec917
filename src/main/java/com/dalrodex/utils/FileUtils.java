package com.dalrodex.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The file at the relative path, internal storage when forceInternal is true (see FileManager).
     */
    public static File getFile(Context context, String relativeFilePath, boolean forceInternal) {
        return FileManager.getFile(context, relativeFilePath, forceInternal);
    }
}
