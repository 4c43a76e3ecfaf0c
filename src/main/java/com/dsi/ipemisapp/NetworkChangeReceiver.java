/*
 * Turns each broadcast it receives into one yes-or-no connectivity report for the listener given
 * at construction, judged by the active network when that broadcast arrives.
 */
package com.dsi.ipemisapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChange(boolean isConnected);
    }

    /**
     * Must not be null, since onReceive calls it without a check and the first broadcast would
     * throw.
     */
    private final NetworkChangeListener listener;

    public NetworkChangeReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which the check below reports as disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Same meaning as MainActivity.isConnected(): a network still connecting counts as connected.
        listener.onNetworkChange(networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
