// Stand-in for cocos2d-x's Java engine (the host): the GL thread is one worker thread that runs
// the queued events in order.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView
{
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public void queueEvent(Runnable runnable)
    {
        glThread.execute(runnable);
    }
}
