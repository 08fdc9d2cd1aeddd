package com.ixrorio.hsp.ui;

import android.content.Intent;
import android.view.View;

/** The base of every SDK screen; built by HSPUiLauncher through a public (HSPUiUri) constructor. */
public class ContentViewContainer {

    /** Parameter: when this screen closes, fire the close callbacks and clear the history. */
    public static final String FORCE_ACTIVATE_CALLBACK_AND_CLEAR_HISTORY = "_forceActivateCallbackAndClearHistory";

    private final HSPUiUri mUri;
    private View mView;

    public ContentViewContainer(HSPUiUri uri) {
        mUri = uri;
    }

    public HSPUiUri getUri() {
        return mUri;
    }

    public void setView(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    /** Closes this screen and tells the close listeners. */
    public void closeView() {
        HSPUiLauncher.getInstance().closeView(this);
    }

    public void closeAllView() {
        HSPUiLauncher.getInstance().closeAllView();
    }

    protected void onBackButtonPressed() {
        closeView();
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
