package com.draratix.android.sdk.utility

import android.util.Log

/** The SDK's log. Its lines are meant for integrators, so they are written at INFO. */
internal object DraraTixLog {
    private const val TAG = "DraraTix"

    fun d(message: String) {
        Log.i(TAG, message)
    }
}
