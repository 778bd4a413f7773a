/*
 * Static wrappers over android.util.Log at debug, warning and error level. The short overloads
 * fill in the default tag and delegate to the overloads that take a tag.
 */
package im.getsocial.sdk.core.util;

/**
 * Writes the SDK's messages to the Android log, under the "GetSocial" tag unless a tag is given.
 */
public class Log {
    private static final String TAG = "GetSocial";

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so a string always reaches the
        // Android log.
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String format, Object... args) {
        // String.format runs before logging, so a format that does not match its arguments throws
        // here instead of writing anything.
        d(tag, String.format(format, args));
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void e(Exception exception, String message) {
        e(TAG, exception, message);
    }

    public static void e(String tag, Exception exception, String message) {
        android.util.Log.e(tag, String.valueOf(message), exception);
    }
}
