/*
 * Stand-in for Google Play games' sample helper com.google.example.games.basegameutils.GameHelper:
 * the sign-in state the login screens read (connection result, sign-in cancelled, connect on start).
 */
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;

public class GameHelper {

    public static final int CLIENT_GAMES = 0x01;

    private final Activity mActivity;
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
}
