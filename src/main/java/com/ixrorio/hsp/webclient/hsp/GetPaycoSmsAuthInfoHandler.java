/*
 * Connects an SMS receiver to a WebView page. start registers an HSPSmsReceiver, constructed with
 * this handler, for incoming SMS broadcasts on the application context. sendResultToWeb
 * unregisters it and calls the page's JavaScript function with the number on the UI thread. start
 * and stop are synchronized and check mReceiver, so repeated calls add or remove nothing extra.
 */
package com.ixrorio.hsp.webclient.hsp;

import android.app.Activity;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.ixrorio.hsp.util.HSPSmsReceiver;
import com.ixrorio.hsp.util.Log;

/**
 * The PAYCO SMS-auth page's bridge: while the page waits, an SMS receiver is registered; the auth
 * number it reads goes back to the page's JavaScript callback.
 */
public class GetPaycoSmsAuthInfoHandler {

    private static final String TAG = "GetPaycoSmsAuthInfoHandler";
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private final Activity mActivity;
    private final WebView mWebView;
    private final String mCallback;
    private HSPSmsReceiver mReceiver;

    public GetPaycoSmsAuthInfoHandler(Activity activity, WebView webView, String callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
    }

    public synchronized void start() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new HSPSmsReceiver(mActivity, this);
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        // Registering on the application context lets stop unregister through that same context.
        mActivity.getApplicationContext().registerReceiver(mReceiver, filter);
    }

    public synchronized void stop() {
        if (mReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void sendResultToWeb(final String authNumber) {
        Log.d(TAG, "auth number received");
        // Stopping first unregisters the receiver, so later SMS broadcasts no longer reach it.
        stop();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For a callback named onAuth and the number 123456, this loads
                // javascript:onAuth('123456').
                mWebView.loadUrl("javascript:" + mCallback + "('" + authNumber + "')");
            }
        });
    }
}
