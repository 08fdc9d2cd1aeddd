/*
 * TEMPORARY, analytics worktree only: a minimal AppActivity so that AnalyticsJniUtil and
 * JavaNativeListener compile and run here. The game helper's AppActivity replaces it.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private static AppActivity sActivity = null;

    public static AppActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
    }
}
