package com.cynebex.hsp.auth.login;

import android.app.Activity;
import android.os.Bundle;

/**
 * Signs in with Google, gets the access token and logs in to the platform with it; finishes with a
 * result code GoogleLoginView reads (100 ok, 200 token auth error, 300 Google login error, 500/600
 * permission error).
 */
public class GoogleLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // open: issue 6
    }
}
