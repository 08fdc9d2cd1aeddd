package com.ixrorio.hsp.ui;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells listeners when a screen closes. */
public class ViewEventManager {

    public interface CloseViewEventListener {
        void onCloseView(HSPUiUri uri);
    }

    private static final CopyOnWriteArrayList<CloseViewEventListener> sCloseListeners =
            new CopyOnWriteArrayList<CloseViewEventListener>();

    public static void addCloseViewEventListener(CloseViewEventListener listener) {
        sCloseListeners.addIfAbsent(listener);
    }

    public static void removeCloseViewEventListener(CloseViewEventListener listener) {
        sCloseListeners.remove(listener);
    }

    /** Calls every listener (over a snapshot, so listeners may remove themselves). */
    static void notifyCloseView(HSPUiUri uri) {
        for (CloseViewEventListener listener : sCloseListeners) {
            listener.onCloseView(uri);
        }
    }
}
