/*
 * Runs the Google sign-in through the shared GameHelper of OneBuildLoginService. On success, a
 * pool thread turns the access token of the first Google account on the device into a token URL
 * and starts the platform's OAuth login with it. onCreate registers the activity as the sign-in
 * listener, so the helper's outcome reaches onSignInSucceeded or onSignInFailed. Every path ends
 * in end, which sets the result code and finishes the activity.
 */
package com.cynebex.hsp.auth.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import com.cynebex.hsp.auth.login.view.ToastLoginView;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.example.games.basegameutils.GameHelper;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with Google, gets the access token and logs in to the platform with it; finishes with a
 * result code GoogleLoginView reads (100 ok, 200 token auth error, 300 Google login error, 500/600
 * permission error). 100 means the token login was started: its outcome reaches the waiting login
 * through HSPLoginUtil. Backing out cancels the sign-in (RESULT_CANCELED).
 */
public class GoogleLoginActivity extends Activity implements GameHelper.GameHelperListener {

    private static final String TAG = "GoogleLoginActivity";
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

    static final int RESULT_TOKEN_AUTH = 100;
    static final int RESULT_TOKEN_AUTH_ERROR = 200;
    static final int RESULT_GOOGLE_LOGIN_ERROR = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before beginUserInitiatedSignIn: the helper's forwarding listener reads this
        // field and drops the outcome while it is null.
        OneBuildLoginService.setSignInListener(this);
        OneBuildLoginService.getGameHelper().beginUserInitiatedSignIn();
    }

    @Override
    public void onSignInSucceeded() {
        // Once end has run, for example after a back press, a late sign-in success starts no token
        // login.
        if (isFinishing()) {
            return;
        }
        Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            Log.e(TAG, "no Google account on the device");
            end(RESULT_GOOGLE_LOGIN_ERROR);
            return;
        }
        // Only the first Google account is used, even when the device holds several.
        final String accountName = accounts[0].name;
        // Read before the background work starts, so the type of the login screen shown last goes
        // with it.
        final HSPLoginUtil.LoginType loginType = ToastLoginView.getLoginType();
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // Stays empty when getToken or getTokenUrl throws, which sends the failure to the
                // 200 result below.
                String tokenUrl = "";
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("accessToken", GoogleAuthUtil.getToken(GoogleLoginActivity.this, accountName, SCOPE));
                    tokenUrl = HSPUtil.getTokenUrl("google", params);
                } catch (Exception e) {
                    Log.e(TAG, "cannot get the Google token", e);
                }
                if (StringUtil.isEmpty(tokenUrl)) {
                    end(RESULT_TOKEN_AUTH_ERROR);
                    return;
                }
                // Marks the login as running before it starts; its outcome arrives through
                // HSPLoginUtil, not through this activity.
                LoginService.getLoginService().setIsLoginProcessing(true);
                HSPLoginUtil.loginByOAuthWithTokenUrl(tokenUrl, loginType);
                // Finishes with 100 right after starting the token login, without waiting for its
                // answer.
                end(RESULT_TOKEN_AUTH);
            }
        });
    }

    @Override
    public void onSignInFailed() {
        end(OneBuildLoginService.getGameHelper().isSignInCancelled() ? RESULT_CANCELED : RESULT_GOOGLE_LOGIN_ERROR);
    }

    @Override
    public void onBackPressed() {
        // Flags the helper as cancelled, so a sign-in failure that still arrives reports
        // RESULT_CANCELED instead of 300.
        OneBuildLoginService.getGameHelper().setSignInCancelled(true);
        end(RESULT_CANCELED);
    }

    /**
     * Posts to the UI thread because the pool thread calls it too; setResult runs before finish so
     * the caller sees the code.
     */
    private void end(final int resultCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "finish with " + resultCode);
                setResult(resultCode);
                finish();
            }
        });
    }
}
