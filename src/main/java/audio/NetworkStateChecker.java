/*
 * Reports the device as online when its active network runs over Wi-Fi, cellular or Ethernet,
 * asking ConnectivityManager through the API each platform level supports.
 */
package audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Tells whether the device is online.
 */
public class NetworkStateChecker {
    public final Context context;

    public NetworkStateChecker(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the active Network and its capabilities are read; older levels fall back to
        // the legacy NetworkInfo type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = connectivityManager.getActiveNetwork();
            if (nw == null) {
                return false;
            }
            NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
            // Only the transport is checked, not whether the network reaches the internet; a
            // network with another transport alone, such as Bluetooth, counts as offline.
            return actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        }
        // Null when no network is active, which gives false.
        NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
        return nwInfo != null && (nwInfo.getType() == ConnectivityManager.TYPE_WIFI
                || nwInfo.getType() == ConnectivityManager.TYPE_MOBILE
                || nwInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
