// The host's start (test class path): runs Robolectric with the stand-ins, builds AppActivity,
// then reads lines from standard input. A line is a native-side call, "Class.method arg ..."
// ("" is an empty string), or an event: "sheet" (the store's purchase sheet closes), "network
// on|off", "video [url]" (the ad SDK opens the video player), "pause", "resume" (the front
// activity). After each line it prints the answer, the native calls and the log lines at INFO
// and above (the video player's at any level) that came since.
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import adsdk.runtime.ads.session.holder.AdSession;
import adsdk.runtime.ads.session.holder.AdSessionHolder;
import adsdk.runtime.ads.session.holder.AdViewController;
import adsdk.runtime.ads.session.tracking.AdProgressTracker;
import internalsdk.core.common.base.videoplayer.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import standin.natives.NativeCalls;
import standin.playstore.PlayStore;

public class Launcher
{
    private static final List<String> ENTRY_CLASSES = Arrays.asList(
            "com.lorritix.billing.BillingInterface",
            "com.lorritix.iab.IABNativeInterface",
            "com.lorritix.ads.interstitials.InterstitialAdsNativeInterface",
            "com.lorritix.supertracker.SupertrackerSDK");
    private static final String VIDEO_PLAYER = "com.draratix.android.sdk.videoplayer.DraraTixVideoPlayerActivity";
    private static final String FORM = "a line is Class.method arg ..., sheet, network on|off, video [URL], pause or resume";

    public static void main(String[] args)
    {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session
    {
        private final Deque<ActivityController<? extends Activity>> front = new ArrayDeque<>();
        private int nativeSeen;
        private int logsSeen;

        @Test
        public void run() throws Exception
        {
            front.push(Host.start());
            System.out.println("started " + front.peek().get().getClass().getName());
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.isBlank())
                {
                    continue;
                }
                System.out.println("> " + line);
                try
                {
                    handle(line.trim().split("\\s+"));
                    Host.settle();
                }
                catch (Exception e)
                {
                    System.out.println("error: " + e);
                }
                report();
            }
        }

        private void handle(String[] words) throws Exception
        {
            Activity activity = front.peek().get();
            switch (words[0])
            {
                case "sheet":
                    if (PlayStore.sheet == null)
                    {
                        System.out.println("no purchase sheet is open");
                        return;
                    }
                    // The game's activity, at the bottom of the stack, opened the sheet.
                    Host.closeSheet(front.peekLast().get());
                    return;
                case "network":
                    if (words.length != 2 || !words[1].matches("on|off"))
                    {
                        System.out.println(FORM);
                        return;
                    }
                    Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                            .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, words[1].equals("off"));
                    RuntimeEnvironment.getApplication().sendBroadcast(change);
                    return;
                case "pause":
                    front.peek().pause();
                    return;
                case "resume":
                    front.peek().resume();
                    return;
                case "video":
                    openVideoPlayer(activity, words.length > 1 ? words[1] : null);
                    return;
                default:
                    call(words);
            }
        }

        /** As the ad SDK does: the session goes to AdSessionHolder, the player starts with the URL. */
        private void openVideoPlayer(Activity activity, String url) throws Exception
        {
            AdSessionHolder.setSession(new AdSession(new AdViewController(new AdProgressTracker())));
            Intent intent = new Intent(activity, Class.forName(VIDEO_PLAYER));
            if (url != null)
            {
                intent.putExtra("com.draratix.android.VIDEO_URL", url);
            }
            activity.startActivity(intent);
            ActivityController<? extends Activity> player = Robolectric.buildActivity(
                    Class.forName(VIDEO_PLAYER).asSubclass(Activity.class), shadowOf(activity).getNextStartedActivity()).create();
            if (player.get().isFinishing())
            {
                System.out.println("video player finished");
                return;
            }
            player.start().postCreate(null).resume().visible();
            front.push(player);
            VideoPlayerFragment fragment = (VideoPlayerFragment) ((FragmentActivity) player.get()).getSupportFragmentManager()
                    .findFragmentByTag(VideoPlayerFragment.class.getSimpleName());
            VideoView video = (VideoView) fragment.getView();
            System.out.println("video player shows " + fragment.getClass().getSimpleName()
                    + (video.isPlaying() ? " playing " : " not playing ") + shadowOf(video).getVideoURIString());
        }

        private void call(String[] words) throws Exception
        {
            String[] target = words[0].split("\\.");
            Class<?> entry = null;
            for (String name : ENTRY_CLASSES)
            {
                if (name.endsWith("." + target[0]))
                {
                    entry = Class.forName(name);
                }
            }
            if (entry == null || target.length != 2)
            {
                System.out.println(FORM);
                return;
            }
            for (Method method : entry.getMethods())
            {
                if (method.getName().equals(target[1]) && method.getParameterCount() == words.length - 1 && !isNative(method))
                {
                    Object[] args = new Object[words.length - 1];
                    Class<?>[] types = method.getParameterTypes();
                    for (int i = 0; i < args.length; i++)
                    {
                        args[i] = argument(types[i], words[i + 1]);
                    }
                    Object answer = method.invoke(null, args);
                    if (method.getReturnType() != void.class)
                    {
                        System.out.println("= " + (answer instanceof Object[] ? Arrays.toString((Object[]) answer) : answer));
                    }
                    return;
                }
            }
            System.out.println("no method " + target[1] + " with " + (words.length - 1) + " arguments");
        }

        /** Robolectric's instrumentation drops the native flag: it is read off the class as compiled. */
        private static boolean isNative(Method method) throws Exception
        {
            try (URLClassLoader compiled = new URLClassLoader(((URLClassLoader) Session.class.getClassLoader()).getURLs(), null))
            {
                for (Method original : compiled.loadClass(method.getDeclaringClass().getName()).getMethods())
                {
                    if (original.getName().equals(method.getName()) && Modifier.isNative(original.getModifiers()))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        private static Object argument(Class<?> type, String word)
        {
            if (type == int.class)
            {
                return Integer.parseInt(word);
            }
            if (type == long.class)
            {
                return Long.parseLong(word);
            }
            if (type == double.class)
            {
                return Double.parseDouble(word);
            }
            if (type == boolean.class)
            {
                return Boolean.parseBoolean(word);
            }
            return word.equals("\"\"") ? "" : word;
        }

        private void report()
        {
            List<String> calls = NativeCalls.calls;
            for (; nativeSeen < calls.size(); nativeSeen++)
            {
                System.out.println("native " + calls.get(nativeSeen));
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logsSeen < logs.size(); logsSeen++)
            {
                ShadowLog.LogItem item = logs.get(logsSeen);
                if (item.type >= Log.INFO || item.tag.equals("DraraTix"))
                {
                    System.out.println("log " + "??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
                }
            }
        }
    }
}
