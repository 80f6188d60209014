/*
 * Holds process-wide SDK state in static fields and offers helpers that read the device locale,
 * manifest metadata and the system HTTP proxy, register lifecycle and connectivity listeners, and
 * fetch the advertising ID. The methods that use _application or _applicationInfo need those
 * fields set before they are called. The advertising ID is fetched once on a background task. Its
 * result is stored in ADVERTISING_ID and passed to the native delayedStart, and later calls return
 * the stored value once that task has finished.
 */
package com.lorritix.supertracker;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

public class SupertrackerSDK
{
    public static final String TAG = "SupertrackerSDK";
    public static Application                  _application;
    public static NetworkStatusReceiver        _networkReceiver;
    public static ActivityLifecycleHandler     _activityCalbackHandler;
    public static Class                        _targetActivityClass;
    public static AsyncTask<Void, Void, String>_advIDFetcher;
    public static ApplicationInfo              _applicationInfo;
    public static String USER_UNIQUE_ID;
    public static String APP_BUNDLE_VERSION;
    public static String APP_VERSION;
    public static String ANDROID_ID;
    public static String CARRIER_NAME;
    public static String APP_NAME;
    public static String PACKAGE_NAME;
    public static String APP_FILES_PATH;
    public static String ADVERTISING_ID;

    // Fetch system wide information
    public static String[] getCurrentDeviceLocale()
    {
        // Index 0 holds the language code and index 1 the country code, for example {"en", "US"};
        // the country is empty when the default locale has none.
        String[] locales = new String[2];
        Locale currLoc = Locale.getDefault();
        locales[0] = currLoc.getLanguage(); // lang code
        locales[1] = currLoc.getCountry();  // country code
        return locales;
    }

    // Try fetching a metadata value from the manifest
    public static String getMetadataByName(String name)
    {
        // Reads from the manifest meta-data bundle cached in _applicationInfo, so that field must
        // be set first; a missing key yields null.
        return SupertrackerSDK._applicationInfo.metaData.getString(name);
    }

    // Fetch current system proxy host name
    public static String getProxyHostName()
    {
        String proxyHost = null;
        try
        {
            proxyHost = System.getProperty("http.proxyHost");
        }
        catch(NullPointerException ignored)
        {}
        catch(IllegalArgumentException ignored)
        {}

        // An unset property becomes an empty string, so callers never receive null.
        if(proxyHost == null) proxyHost = "";

        return proxyHost;
    }

    // Fetch current system proxy port
    public static long getProxyPort()
    {
        long port = -1L;
        try
        {
            // When the property is unset, parseLong gets null and throws NumberFormatException, a
            // subclass of IllegalArgumentException, so port stays -1; a value of "8080" yields
            // 8080.
            port = Long.parseLong(System.getProperty("http.proxyPort"));
        }
        catch(NullPointerException ignored)
        {}
        catch(IllegalArgumentException ignored)
        {}

        if(Double.isNaN(port))
        {
            port = -1L;
        }

        return port;
    }

    // Install SupertrackerSDK Event listeners (0: activity lifecycle, 1: connectivity changes)
    public static void installEventListener(int eventCode, long callbackId)
    {
        switch (eventCode)
        {
            case 0:
            {
                // The handler is created once and reused, and each call to this case registers it
                // with the application.
                if (SupertrackerSDK._activityCalbackHandler == null)
                {
                    SupertrackerSDK._activityCalbackHandler = new ActivityLifecycleHandler(SupertrackerSDK._targetActivityClass);
                }

                SupertrackerSDK._application.registerActivityLifecycleCallbacks(SupertrackerSDK._activityCalbackHandler);
                break;
            }
            case 1:
            {
                if (SupertrackerSDK._networkReceiver == null)
                {
                    // The callbackId is bound only when the receiver is first created; later calls
                    // with another id reuse the existing receiver.
                    SupertrackerSDK._networkReceiver = new NetworkStatusReceiver(callbackId);
                }

                SupertrackerSDK._application.getApplicationContext().registerReceiver(SupertrackerSDK._networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                break;
            }
            default:
                break;
        }
    }

    public static String loadAdvertisingId()
    {
        // The first call starts the fetch and returns an empty string, and so does any call while
        // the task is still running; after it finishes, the stored ID is returned.
        if (SupertrackerSDK._advIDFetcher == null)
        {
            final Context context = SupertrackerSDK._application.getApplicationContext();
            SupertrackerSDK._advIDFetcher = new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... params)
                {
                    try
                    {
                        // Runs off the main thread because this lookup blocks; any failure yields
                        // an empty ID.
                        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    }
                    catch (Exception ignored)
                    {
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String result)
                {
                    // Runs on the main thread after the background work, storing the ID before
                    // handing it to native code.
                    SupertrackerSDK.ADVERTISING_ID = result;
                    SupertrackerSDK.delayedStart(SupertrackerSDK.ADVERTISING_ID);
                }
            };

            SupertrackerSDK._advIDFetcher.execute();
        }
        else if (SupertrackerSDK._advIDFetcher.getStatus() == AsyncTask.Status.FINISHED)
            return SupertrackerSDK.ADVERTISING_ID;

        return "";
    }

    /**
     * Implemented natively; receives the advertising ID, which may be empty, once the fetch
     * completes.
     */
    public static native void delayedStart(String advId);
    public static native void setMainClassLoader(ClassLoader loader);

}
