/*
 * Reports whether a Wi-Fi or mobile data connection is both available and connected, querying
 * ConnectivityManager once per transport type.
 */
package com.norletro.echossserviceprovider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isAvailable(Context context) {
        // Wi-Fi is checked first, and mobile only if Wi-Fi is down; other transports such as
        // Ethernet are not consulted, so on their own they yield false.
        return isWifiAvailable(context) || isMobileAvailable(context);
    }

    private static boolean isWifiAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        } else {
            try {
                NetworkInfo ni = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getNetworkInfo may return null when the device lacks that transport; the
                // resulting NullPointerException is caught below and reported as false.
                if (ni.isAvailable() && ni.isConnected()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
    }

    private static boolean isMobileAvailable(Context context){
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        } else {
            try {
                NetworkInfo ni = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (ni.isAvailable() && ni.isConnected()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
    }

}
