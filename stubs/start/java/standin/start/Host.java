// The host's part of the start (test class path), used by the launcher and the tests: registers
// the Play Store's billing service stand-in with Robolectric, builds AppActivity, closes the
// store's purchase sheet and lets the loopers and helper threads settle.
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import com.lorritix.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.FutureTask;

import standin.playstore.PlayStore;
import standin.playstore.StoreBillingService;

public class Host
{
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final ComponentName BILLING_SERVICE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    public static void registerBillingService() throws Exception
    {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(BILLING_SERVICE);
        shadowOf(application.getPackageManager()).addIntentFilterForService(BILLING_SERVICE, new IntentFilter(BILLING_BIND));
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, BILLING_SERVICE, new StoreBillingService(application));
    }

    /** The Play Store's billing service is installed, AppActivity created, started and resumed. */
    public static ActivityController<AppActivity> start() throws Exception
    {
        registerBillingService();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs what the main looper, the GL thread and helper threads have queued, until all is done. */
    public static void settle() throws Exception
    {
        for (int round = 0; round < 8; round++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            FutureTask<Void> glThread = new FutureTask<>(() -> null);
            new Cocos2dxGLSurfaceView().queueEvent(glThread);
            glThread.get();
            FutureTask<Void> asyncTasks = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(asyncTasks);
            asyncTasks.get();
            // Helper threads started with new Thread(...) carry the default names.
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                if (thread.getName().startsWith("Thread-"))
                {
                    thread.join(1000);
                }
            }
            Thread.sleep(5);
        }
    }

    /**
     * The store's purchase sheet closes; a legacy sheet's result goes to the activity, with the
     * request code that it launched the sheet with.
     */
    public static void closeSheet(Activity activity) throws Exception
    {
        boolean legacy = PlayStore.sheet.listener == null;
        Intent data = PlayStore.closeSheet();
        if (legacy)
        {
            int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
            shadowOf(activity).callOnActivityResult(requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        settle();
    }
}
