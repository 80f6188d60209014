package com.lorritix.helpers;

/**
 * The crash reporter lives on the C++ side.
 */
public class CrashUtilsJNI
{
    public static native void logForCrash(String message);
}
