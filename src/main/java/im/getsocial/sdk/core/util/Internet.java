/*
 * Reports whether the device has a connected active network, asking Android's ConnectivityManager
 * through the SDK's application context.
 */
package im.getsocial.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.getsocial.sdk.core.GetSocial;

public class Internet {
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GetSocial.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active; that case counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
