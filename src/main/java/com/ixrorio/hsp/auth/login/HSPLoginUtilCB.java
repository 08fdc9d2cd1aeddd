package com.ixrorio.hsp.auth.login;

import com.cynebex.hsp.auth.login.view.ToastLoginView;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.UiThreadUtil;

import org.json.JSONObject;

/** What HSPLoginUtil does when a token login fails (json: the REDIRECT answer, or null). */
public class HSPLoginUtilCB {

    /** The toast login page screen (registered by ViewInitializer). */
    public static final String TOAST_LOGIN_VIEW = "auth.toast.login";

    public HSPLoginUtilCB() {
    }

    /** REDIRECT: the login goes on in the page the answer names ("redirectUrl"), with the same
     * login type; otherwise the login fails with HSPLoginUtil's result. */
    public void onProcessError(JSONObject json) {
        if (json == null) {
            LoginService.getLoginService().setIsLoginProcessing(false);
            HSPSilosService.setLoginResult(HSPLoginUtil.mResultObj);
            return;
        }
        final HSPUiUri uri = HSPUiFactory.getUiUri(TOAST_LOGIN_VIEW);
        uri.setParameter("weburl", json.optString("redirectUrl"));
        uri.setParameter(HSPLoginUtil.LOGIN_TYPE_PARAM, String.valueOf(ToastLoginView.getLoginType().getValue()));
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HSPUiLauncher.getInstance().launch(uri);
            }
        });
    }
}
