package android.support.v7.app;

/**
 * Stand-in for the support library's switch that lets vector drawables load from resources. The
 * framework here loads them itself, so there is nothing to switch.
 */
public class AppCompatDelegate {

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
