package com.yalantis.ucrop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for uCrop's file helper: the path of the file behind a file URI, which is what the crop
 * writes to; null for other URIs.
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
    }
}
