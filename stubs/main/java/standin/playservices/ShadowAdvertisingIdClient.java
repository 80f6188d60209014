// Stand-in for Google Play services' advertising id (device): the stand-in device's id, one
// random UUID made per run.
package standin.playservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient
{
    public static final String DEVICE_ID = UUID.randomUUID().toString();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context)
    {
        return new AdvertisingIdClient.Info(DEVICE_ID, false);
    }
}
