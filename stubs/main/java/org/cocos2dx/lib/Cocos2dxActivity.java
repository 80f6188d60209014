// Stand-in for cocos2d-x's Java engine (the host): only the activity and its GL surface view's
// event queue, which the helpers use to reach the game's C++ side on the engine's thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity
{
    public Cocos2dxGLSurfaceView mGLSurfaceView = new Cocos2dxGLSurfaceView();
}
