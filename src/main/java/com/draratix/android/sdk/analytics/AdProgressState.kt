package com.draratix.android.sdk.analytics

/** Where the ad's playback stands, as reported to the ad session. */
enum class AdProgressState {
    INPROGRESS,
    BACKGROUNDED
}
