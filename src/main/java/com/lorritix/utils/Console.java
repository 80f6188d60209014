package com.lorritix.utils;

import android.util.Log;

/**
 * The game's log: every trace goes to Android's log under the given tag.
 */
public class Console
{
    public enum Level
    {
        DEBUG,
        WARNING,
        ERROR
    }

    public static void trace(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void trace(String tag, String message, Level level)
    {
        switch (level)
        {
            case ERROR:
                Log.e(tag, message);
                break;
            case WARNING:
                Log.w(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
        }
    }
}
