// Stand-in for the game's C++ side (host): records each call of ActivityLifecycleHandler's native methods.
package standin.natives;

import com.lorritix.supertracker.ActivityLifecycleHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ActivityLifecycleHandler.class)
public class ShadowActivityLifecycleHandler
{
    @Implementation
    protected static void nativeOnActivityLifecycleEvent(String event)
    {
        NativeCalls.record("nativeOnActivityLifecycleEvent", event);
    }
}
