/*
 * Keeps a stack of screens (mScreens, top last) and a history of replaced screens, and changes
 * both only inside tasks run through UiThreadUtil. launch may first replace the top screen, then
 * show builds the new screen by reflection and pushes it, and refresh rebuilds the dialog's
 * content from the top. closeView pops a screen and then refreshes, rebuilds the newest history
 * entry, or calls finish, which dismisses the dialog and tells the event listeners. Lifecycle
 * callbacks registered per game activity forward its pause and resume to whichever screen is on
 * top.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrorio.hsp.ui.view.TopBarView;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the SDK's screens over the game activity, in one full-screen dialog that holds the top
 * screen (under its bar when "_topbarShow" asks for one). Screens launched over another stack on
 * it; "_closecurrentview" replaces the top screen, which is kept for later when its uri has
 * "_history=true" and rebuilt when the screens over it have closed.
 */
public class HSPUiLauncher {

    private static final String TAG = "HSPUiLauncher";

    /**
     * This class calls onShow when the first screen appears, and onHide then onClose when the UI
     * ends; the other methods are not called here.
     */
    public interface HSPUiEventListener {
        void onUserInteraction();

        void onShow();

        void onRotate(int degree);

        void onHide();

        void onClose();
    }

    private static final HSPUiLauncher sInstance = new HSPUiLauncher();

    /**
     * Copy-on-write lets a listener add or remove listeners while launch or finish is looping over
     * them.
     */
    private final CopyOnWriteArrayList<HSPUiEventListener> mListeners = new CopyOnWriteArrayList<HSPUiEventListener>();
    /**
     * Stack of live screens; the last element is the one shown and the one that gets back presses
     * and activity results.
     */
    private final ArrayList<ContentViewContainer> mScreens = new ArrayList<ContentViewContainer>();
    /**
     * Uris of screens replaced by "_closecurrentview" whose own uri had "_history=true". They are
     * rebuilt newest first, one each time the stack empties, and dropped by closeAllView or by a
     * closing screen carrying FORCE_ACTIVATE_CALLBACK_AND_CLEAR_HISTORY.
     */
    private final ArrayList<HSPUiUri> mHistory = new ArrayList<HSPUiUri>();
    /**
     * Null while no UI is up; it is created at the first refresh and set back to null by finish.
     */
    private Dialog mDialog;
    private Activity mLifecycleActivity;
    /**
     * Set while the watched activity is paused, so that refresh does not resume the new top screen
     * until the activity resumes.
     */
    private boolean mActivityPaused;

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
    public void launch(final HSPUiUri uri) {
        // A null uri reaches no listener, and no screen changes.
        if (uri == null) {
            Log.e(TAG, "launch: no uri");
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read before the replacement, so replacing the only screen does not fire onShow a
                // second time.
                boolean wasEmpty = mScreens.isEmpty();
                // The replaced screen is paused and dropped without a close notification to
                // ViewEventManager listeners.
                if ("true".equals(uri.getParameter("_closecurrentview")) && !wasEmpty) {
                    ContentViewContainer current = mScreens.remove(mScreens.size() - 1);
                    current.onPause();
                    if ("true".equals(current.getUri().getParameter("_history"))) {
                        mHistory.add(current.getUri());
                    }
                }
                // onShow fires only when the stack was empty before and the new screen was built.
                if (show(uri) && wasEmpty) {
                    for (HSPUiEventListener listener : mListeners) {
                        listener.onShow();
                    }
                }
            }
        });
    }

    /** Builds the screen by its (HSPUiUri) constructor and puts it on top. */
    private boolean show(HSPUiUri uri) {
        ContentViewContainer screen;
        try {
            // The class must have a public constructor taking an HSPUiUri and must extend
            // ContentViewContainer; otherwise the exception is caught below.
            screen = (ContentViewContainer) Class.forName(uri.getClassName())
                    .getConstructor(HSPUiUri.class).newInstance(uri);
        } catch (Exception e) {
            Log.e(TAG, "cannot build " + uri, e);
            // With nothing else on the stack (a failed first launch, or one replacing the only
            // screen), finish runs and listeners get onHide and onClose.
            if (mScreens.isEmpty()) {
                finish();
            }
            return false;
        }
        // The old top is paused before the push, and refresh then resumes the new top.
        if (!mScreens.isEmpty()) {
            mScreens.get(mScreens.size() - 1).onPause();
        }
        mScreens.add(screen);
        refresh();
        return true;
    }

    /** Puts the top screen (and its bar) into the dialog, showing the dialog when needed. */
    private void refresh() {
        // Callers make sure the stack is not empty here.
        final ContentViewContainer top = mScreens.get(mScreens.size() - 1);
        Activity activity = ResourceUtil.getActivity();
        watchLifecycle(activity);
        if (mDialog == null) {
            // The dialog is bound to the activity current at its first refresh and is reused until
            // finish.
            mDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    // Back goes to the top screen instead of closing the dialog;
                    // setCancelable(false) below keeps the dialog from cancelling itself.
                    ContentViewContainer screen = topScreen();
                    if (screen != null) {
                        screen.onBackButtonPressed();
                    }
                }
            };
            mDialog.setCancelable(false);
        }
        // A new root is built on every refresh, so the views must first be pulled out of the
        // previous root.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar is rebuilt each time from the "topbar" registration; with no such registration
        // getUiUri returns null and no bar is shown.
        HSPUiUri barUri = "true".equals(top.getUri().getParameter("_topbarShow")) ? HSPUiFactory.getUiUri("topbar") : null;
        if (barUri != null) {
            // Copied before the bar is constructed, because TopBarView reads "_topbarCloseShow" in
            // its constructor.
            barUri.setParameter("_topbarCloseShow", top.getUri().getParameter("_topbarCloseShow"));
            try {
                ContentViewContainer bar = (ContentViewContainer) Class.forName(barUri.getClassName())
                        .getConstructor(HSPUiUri.class).newInstance(barUri);
                ((TopBarView) bar).bind(top);
                root.addView(detach(bar.getView()), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                Log.e(TAG, "cannot build the top bar", e);
            }
        }
        if (top.getView() != null) {
            // A height of 0 with weight 1 gives the screen all the height left under the bar.
            root.addView(detach(top.getView()), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        mDialog.setContentView(root);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // While the activity is paused, onActivityResumed will resume the top screen later.
        if (!mActivityPaused) {
            top.onResume();
        }
    }

    private static View detach(View view) {
        // Android refuses to add a view that still has a parent, and the view may still sit in the
        // root from the last refresh.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    ContentViewContainer topScreen() {
        return mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1);
    }

    /** Closes one screen: tells the close listeners, then shows what was under it or ends the UI. */
    void closeView(final ContentViewContainer screen) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A screen no longer on the stack is ignored, so closing it twice does nothing.
                int index = mScreens.indexOf(screen);
                if (index < 0) {
                    return;
                }
                // Closing a screen below the top leaves the dialog as it is.
                boolean wasTop = index == mScreens.size() - 1;
                mScreens.remove(index);
                screen.onPause();
                if ("true".equals(screen.getUri().getParameter(ContentViewContainer.FORCE_ACTIVATE_CALLBACK_AND_CLEAR_HISTORY))) {
                    mHistory.clear();
                }
                // Close listeners are told before the next screen is rebuilt or the UI ends.
                ViewEventManager.notifyCloseView(screen.getUri());
                if (!mScreens.isEmpty()) {
                    if (wasTop) {
                        refresh();
                    }
                } else if (!mHistory.isEmpty()) {
                    // Example: A with "_history=true" is replaced by B; B closes, the stack is
                    // empty, and A is rebuilt here without a new onShow. If A cannot be built,
                    // show calls finish.
                    show(mHistory.remove(mHistory.size() - 1));
                } else {
                    finish();
                }
            }
        });
    }

    /** Closes every screen. */
    public void closeAllView() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // History is cleared first so that nothing is rebuilt afterwards.
                mHistory.clear();
                if (mScreens.isEmpty()) {
                    return;
                }
                // The stack is copied and cleared before notifying, so listeners calling topScreen
                // see no screen; screens are then closed from top to bottom.
                ArrayList<ContentViewContainer> screens = new ArrayList<ContentViewContainer>(mScreens);
                mScreens.clear();
                for (int i = screens.size() - 1; i >= 0; i--) {
                    screens.get(i).onPause();
                    ViewEventManager.notifyCloseView(screens.get(i).getUri());
                }
                finish();
            }
        });
    }

    private void finish() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Nulled so the next launch builds a fresh dialog, possibly on a different activity.
            mDialog = null;
        }
        for (HSPUiEventListener listener : mListeners) {
            listener.onHide();
            listener.onClose();
        }
    }

    /** The game activity's results (AppActivity.onActivityResult) go to the top screen. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the top screen gets the result; with no screens it is dropped.
        ContentViewContainer screen = topScreen();
        if (screen != null) {
            screen.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Hands the game activity's pause and resume to the top screen. */
    private void watchLifecycle(final Activity activity) {
        // Callbacks are registered once for each new activity. Those from earlier activities
        // remain registered, but they all compare against this shared field, and the paused-flag
        // checks let only the first of them act.
        if (activity == null || activity == mLifecycleActivity) {
            return;
        }
        mLifecycleActivity = activity;
        // A newly watched activity is taken to be running.
        mActivityPaused = false;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // The flag check keeps one resume from being forwarded twice.
                if (a == mLifecycleActivity && mActivityPaused) {
                    mActivityPaused = false;
                    if (topScreen() != null) {
                        topScreen().onResume();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == mLifecycleActivity && !mActivityPaused) {
                    mActivityPaused = true;
                    if (topScreen() != null) {
                        topScreen().onPause();
                    }
                }
            }

            // These callbacks are required by the interface and do nothing.
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
