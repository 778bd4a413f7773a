/*
 * Holds the Source values that say where an invite was started, and a check for whether an Android
 * package is installed.
 */
package im.getsocial.sdk.core.plugins.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PluginUtils {
    public enum Source {
        Menu,
        Leaderboard,
        Profile,
        Developer,
        ConversationList,
        FriendList
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_META_DATA only fills extra fields. Installation is decided by whether the lookup
            // throws NameNotFoundException.
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
