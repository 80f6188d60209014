// Stand-in for cocos2d-x's Java engine (the host): only the activity and runOnGLThread, which
// the helpers use to reach the game's C++ side on the engine's thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity
{
    private final Cocos2dxGLSurfaceView mGLSurfaceView = new Cocos2dxGLSurfaceView();

    /** Runs runnable on the engine's GL thread, through its surface view's event queue. */
    public void runOnGLThread(Runnable runnable)
    {
        mGLSurfaceView.queueEvent(runnable);
    }
}
