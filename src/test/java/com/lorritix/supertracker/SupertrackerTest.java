/*
 * Covers the tracker's static helpers: manifest metadata lookup, proxy settings read from system
 * properties, the device locale, lifecycle and connectivity listeners, and lazy loading of the
 * advertising id. Each test works on the singletons that AppTest has rebuilt.
 */
package com.lorritix.supertracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorritix.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import standin.playservices.ShadowAdvertisingIdClient;
import standin.start.Host;

public class SupertrackerTest extends AppTest
{
    @Test
    public void readsLocaleMetadataAndProxy()
    {
        assertEquals("YOUR_SUPERTRACKER_APP_ID", SupertrackerSDK.getMetadataByName("supertracker_app_id"));
        // With no proxy properties set, the host is empty and the port is -1.
        assertEquals("", SupertrackerSDK.getProxyHostName());
        assertEquals(-1L, SupertrackerSDK.getProxyPort());
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        System.setProperty("http.proxyHost", "proxy.test");
        System.setProperty("http.proxyPort", "3128");
        try
        {
            // The locale comes back split into its language and country.
            assertArrayEquals(new String[] {"de", "DE"}, SupertrackerSDK.getCurrentDeviceLocale());
            assertEquals("proxy.test", SupertrackerSDK.getProxyHostName());
            assertEquals(3128L, SupertrackerSDK.getProxyPort());
        }
        finally
        {
            // The locale and the properties are restored even if an assertion fails, so later
            // tests see the defaults.
            Locale.setDefault(locale);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void lifecycleAndConnectivityReachNative() throws Exception
    {
        SupertrackerSDK.installEventListener(2, 5);
        SupertrackerSDK.installEventListener(0, 3);
        // Setting up a separate plain Activity adds no lifecycle call; only the app activity's
        // pause and resume are reported.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        app.pause().resume();
        SupertrackerSDK.installEventListener(1, 7);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The network callback carries 7, the second argument of the last listener installed. A
        // broadcast with no connectivity set to true is reported as false.
        assertEquals(Arrays.asList("nativeOnActivityLifecycleEvent(paused)", "nativeOnActivityLifecycleEvent(resumed)",
                "nativeOnNetworkStatusChanged(7, false)"), calls());
    }

    @Test
    public void advertisingIdArrivesAfterTheFirstCall() throws Exception
    {
        // The first call returns nothing yet and starts the fetch.
        assertEquals("", SupertrackerSDK.loadAdvertisingId());
        Host.settle();
        assertEquals(ShadowAdvertisingIdClient.DEVICE_ID, SupertrackerSDK.loadAdvertisingId());
        // After settling, the id is returned, and delayedStart received it exactly once.
        assertEquals(Collections.singletonList("delayedStart(" + ShadowAdvertisingIdClient.DEVICE_ID + ")"), calls());
    }
}
