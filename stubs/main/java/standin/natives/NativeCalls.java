// Stand-in for the game's C++ side (host): the one ordered list of native calls that the
// recording shadows beside this class write to, as "name(arg, ...)".
package standin.natives;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeCalls
{
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static void record(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            call.append(i == 0 ? "" : ", ").append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        calls.add(call.append(')').toString());
    }
}
