package com.lorritix.supertracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Reports each connectivity change to the native side with the callback id it was built with.
 */
public class NetworkStatusReceiver extends BroadcastReceiver
{
    public long callbackId;

    public NetworkStatusReceiver(long callbackId)
    {
        this.callbackId = callbackId;
    }

    public static native void nativeOnNetworkStatusChanged(long callbackId, boolean connected);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        nativeOnNetworkStatusChanged(callbackId, connected);
    }
}
