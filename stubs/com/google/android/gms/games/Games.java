/*
 * Stand-in for Play Games' Games entry point (not served): achievements unlocked are remembered by
 * the client; the achievements screen is a plain Intent listing them.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public final class Games {

    public static final class Achievements {

        public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
        public static final String EXTRA_UNLOCKED = "unlocked";

        public static void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            client.getUnlockedAchievements().add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent(ACTION_SHOW).putStringArrayListExtra(EXTRA_UNLOCKED,
                    new ArrayList<String>(client.getUnlockedAchievements()));
        }

        private static void checkConnected(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }
    }
}
