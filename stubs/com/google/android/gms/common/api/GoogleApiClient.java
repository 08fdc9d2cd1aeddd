/*
 * Stand-in for Play services' GoogleApiClient (not served): a connection for one stand-in player
 * that remembers the achievements unlocked through it.
 */
package com.google.android.gms.common.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleApiClient {

    private boolean mConnected = false;
    private final Set<String> mUnlocked = new LinkedHashSet<String>();

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Set<String> getUnlockedAchievements() {
        return mUnlocked;
    }
}
