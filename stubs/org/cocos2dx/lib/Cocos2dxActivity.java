/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here).
 * An Activity whose content is one root FrameLayout (where the engine would put its GL view),
 * with one "GL thread" that runs the runnables handed to runOnGLThread in order. It loads no
 * native library and renders nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext = null;
    private static volatile boolean sTouchDisabled = false;

    protected FrameLayout mFrameLayout = null;
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    public static Context getContext() {
        return sContext;
    }

    /** While set, the GL view would ignore touches; cleared again when the activity resumes. */
    public static void setTouchDisableProcess(boolean disable) {
        sTouchDisabled = disable;
    }

    public static boolean isTouchDisabled() {
        return sTouchDisabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sTouchDisabled = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGLThread.shutdown();
    }

    /** Queues the runnable on the GL thread, first in, first out. */
    public void runOnGLThread(Runnable runnable) {
        if (!mGLThread.isShutdown()) {
            mGLThread.execute(runnable);
        }
    }
}
