package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's multidex set-up. All classes are on one class path here, so
 * there is no secondary dex file to load.
 */
public class MultiDex {

    public static void install(Context context) {
    }
}
