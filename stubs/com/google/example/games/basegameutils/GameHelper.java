/*
 * Stand-in for BaseGameUtils' GameHelper (Google Play Games sign-in helper), which is not served.
 * Sign-in always succeeds for a stand-in player; the result reaches the listener on the main thread.
 * It also keeps the sign-in state the login screens read (connection result, sign-in cancelled).
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private GoogleApiClient mApiClient = null;
    private GameHelperListener mListener = null;
    private boolean mConnectOnStart = true;
    private ConnectionResult mConnectionResult;
    private boolean mSignInCancelled = false;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    /** Builds the API client. */
    public void setup(GameHelperListener listener) {
        mListener = listener;
        mApiClient = new GoogleApiClient();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    /** Connects the client and tells the listener once, on the main thread. */
    public void beginUserInitiatedSignIn() {
        mApiClient.connect();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onSignInSucceeded();
            }
        });
    }

    /** The stand-in never starts a consent resolution, so no result belongs to it. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void setConnectionResult(ConnectionResult result) {
        mConnectionResult = result;
    }

    public ConnectionResult getConnectionResult() {
        return mConnectionResult;
    }

    public boolean isSignInCancelled() {
        return mSignInCancelled;
    }

    public void setSignInCancelled(boolean cancelled) {
        mSignInCancelled = cancelled;
    }

    public boolean isSignedIn() {
        return mApiClient != null && mApiClient.isConnected();
    }

    public void signOut() {
        if (mApiClient != null) mApiClient.disconnect();
    }
}
