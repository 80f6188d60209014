// Stand-in for the game's C++ side (host): records each call of CrashUtilsJNI's native methods.
package standin.natives;

import com.lorritix.helpers.CrashUtilsJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CrashUtilsJNI.class)
public class ShadowCrashUtilsJNI
{
    @Implementation
    protected static void logForCrash(String message)
    {
        NativeCalls.record("logForCrash", message);
    }
}
