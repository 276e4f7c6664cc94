/*
 * Reports whether any network is currently connected, and also supplies a helper that builds a
 * random colour. On Lollipop and later it checks each network in turn; on older releases it uses
 * the older all-networks query.
 */
package com.dalridex.catsoundringtone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectionDetector {

    public static int SCREEEN;
    private Context _context;

    public ConnectionDetector(final Context context) {
        _context = context;
    }

    @SuppressLint("NewApi")
    public boolean isConnectingToInternet() {
        final ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Lollipop and later: each Network is looked up in turn, and the first one whose state is
        // CONNECTED returns true. A null connectivity service returns false before any lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivity == null) {
                return false;
            }
            final Network[] networks = connectivity.getAllNetworks();
            for (final Network network : networks) {
                final NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (connectivity != null) {
                // Pre-Lollipop path: if the system service or this array is null, the method falls
                // through to false.
                final NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (final NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static int getRandomColor() {
        // Each channel is floor(random * 128), so it lies in 0 to 127. For example, 0.5 gives 64,
        // so no channel goes above half intensity.
        final int red = (int) Math.floor(Math.random() * 128);
        final int green = (int) Math.floor(Math.random() * 128);
        final int blue = (int) Math.floor(Math.random() * 128);
        return Color.rgb(red, green, blue);
    }
}
