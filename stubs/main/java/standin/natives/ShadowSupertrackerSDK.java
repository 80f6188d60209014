// Stand-in for the game's C++ side (host): records each call of SupertrackerSDK's native methods.
package standin.natives;

import com.lorritix.supertracker.SupertrackerSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SupertrackerSDK.class)
public class ShadowSupertrackerSDK
{
    @Implementation
    protected static void delayedStart(String advId)
    {
        NativeCalls.record("delayedStart", advId);
    }

    @Implementation
    protected static void setMainClassLoader(ClassLoader loader)
    {
        NativeCalls.record("setMainClassLoader", loader);
    }
}
