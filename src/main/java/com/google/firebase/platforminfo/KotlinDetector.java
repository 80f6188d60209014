package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class KotlinDetector
{
    /** The device's advertising id, from Play services; it blocks, so call it off the UI thread. */
    public static String getAdvertisingIdInfo(Context context) throws Exception
    {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
