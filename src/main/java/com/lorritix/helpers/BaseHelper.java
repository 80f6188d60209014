package com.lorritix.helpers;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of the helpers that AppActivity hands itself to and forwards its lifecycle to. Work for the
 * game's C++ side runs on the engine's GL thread.
 */
public class BaseHelper
{
    public Activity activity;

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    public void runOnUiThread(Runnable runnable)
    {
        activity.runOnUiThread(runnable);
    }

    public void runOnNativeThread(Runnable runnable)
    {
        ((Cocos2dxActivity) activity).runOnGLThread(runnable);
    }

    /** Sends an event to the native side. */
    public void sendEvent(Runnable event)
    {
        runOnNativeThread(event);
    }
}
