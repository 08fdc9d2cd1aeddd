/*
 * Stand-in for Google Play games' sample helper com.google.example.games.basegameutils.GameHelper:
 * the sign-in state the login screens read (connection result, sign-in cancelled, connect on start).
 * Sign-in succeeds for the stand-in player; the result reaches the listener on the main thread.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GameHelper {

    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private final Activity mActivity;
    private GameHelperListener mListener;
    private boolean mSignedIn = false;
    private final int mClients;
    private ConnectionResult mConnectionResult;
    private boolean mSignInCancelled = false;
    private boolean mConnectOnStart = true;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mClients = clientsToUse;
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

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    /** Sets the listener; only once. */
    public void setup(GameHelperListener listener) {
        if (mListener != null) {
            throw new IllegalStateException("GameHelper: setup called twice");
        }
        mListener = listener;
    }

    /** Signs the stand-in player in and tells the listener once, on the main thread. */
    public void beginUserInitiatedSignIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSignedIn = true;
                if (mListener != null) mListener.onSignInSucceeded();
            }
        });
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public void signOut() {
        mSignedIn = false;
    }
}
