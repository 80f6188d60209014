/*
 * Application-wide lifecycle callbacks that pass a short event name to the native side, but only
 * for activities whose class is exactly targetActivityClass.
 */
package com.lorritix.supertracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports the lifecycle of the target activity class to the native side; other activities are
 * ignored.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks
{
    public Class targetActivityClass;

    public ActivityLifecycleHandler(Class targetActivityClass)
    {
        this.targetActivityClass = targetActivityClass;
    }

    /**
     * Implemented on the C++ side; called on the thread that delivers the lifecycle callback, with
     * no hop to the GL thread.
     */
    public static native void nativeOnActivityLifecycleEvent(String event);

    private void report(Activity activity, String event)
    {
        // Exact class comparison: a subclass of the target, or any other activity, is not
        // reported. With AppActivity as the target, its onPause sends "paused".
        if (activity.getClass() == targetActivityClass)
        {
            nativeOnActivityLifecycleEvent(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        report(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        report(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        report(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        report(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        report(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        report(activity, "saveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        report(activity, "destroyed");
    }
}
