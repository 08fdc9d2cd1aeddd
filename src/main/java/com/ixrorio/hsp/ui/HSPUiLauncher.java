package com.ixrorio.hsp.ui;

import java.util.concurrent.CopyOnWriteArrayList;

/** Shows the SDK's screens over the game activity. */
public class HSPUiLauncher {

    public interface HSPUiEventListener {
        void onUserInteraction();

        void onShow();

        void onRotate(int degree);

        void onHide();

        void onClose();
    }

    private static final HSPUiLauncher sInstance = new HSPUiLauncher();

    private final CopyOnWriteArrayList<HSPUiEventListener> mListeners = new CopyOnWriteArrayList<HSPUiEventListener>();

    private HSPUiLauncher() {
    }

    public static HSPUiLauncher getInstance() {
        return sInstance;
    }

    public void addUiEventListener(HSPUiEventListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeUiEventListener(HSPUiEventListener listener) {
        mListeners.remove(listener);
    }

    /** Builds the uri's screen and shows it (on the UI thread). */
    public void launch(HSPUiUri uri) {
        // open: issue 7
    }

    /** Closes every screen. */
    public void closeAllView() {
        // open: issue 7
    }
}
