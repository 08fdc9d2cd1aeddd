package com.aldelia.plugin;

import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plugin host: runs plugin callbacks on the game's GL thread and keeps the plugins that
 * AppActivity hands its lifecycle to.
 */
public class AldeLia {

    private static final List<PluginListener> sListeners = new CopyOnWriteArrayList<PluginListener>();

    /** Posts to the GL thread; falls back to the main thread while there is no game activity. */
    public static void runOnGLThread(Runnable runnable) {
        AppActivity activity = AppActivity.getActivity();
        if (activity != null) {
            activity.runOnGLThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void register(PluginListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static List<PluginListener> getListeners() {
        return sListeners;
    }
}
