package com.cynebex.hsp.auth.login.view;

import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.view.ToastWebView;

/** A login screen: logs in (or maps) with the token its page hands over. */
public class ToastLoginView extends ToastWebView {

    public ToastLoginView(HSPUiUri uri) {
        super(uri);
    }

    @Override
    protected void loginByOAuth(OAuthData oauthData) {
        // open: issue 6
    }
}
