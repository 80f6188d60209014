// Stand-in for the game's C++ side (host): records each call of NetworkStatusReceiver's native
// methods. It sits on the test class path: a receiver's shadow must extend ShadowBroadcastReceiver.
package standin.natives;

import com.lorritix.supertracker.NetworkStatusReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(NetworkStatusReceiver.class)
public class ShadowNetworkStatusReceiver extends ShadowBroadcastReceiver
{
    @Implementation
    protected static void nativeOnNetworkStatusChanged(long callbackId, boolean connected)
    {
        NativeCalls.record("nativeOnNetworkStatusChanged", callbackId, connected);
    }
}
