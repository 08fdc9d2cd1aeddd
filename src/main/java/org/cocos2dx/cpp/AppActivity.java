package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.aldelia.plugin.AldeLia;
import com.aldelia.plugin.PluginListener;
import com.garnevo.marveltsumtsum.GameJniUtil;
import com.garnevo.marveltsumtsum.LocationManagerJni;
import com.google.example.games.basegameutils.GameHelper;
import com.ixrorio.hsp.ui.HSPUiLauncher;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android starts: hosts the engine and starts the Java bridges the native game calls.
 * Hands activity results to the GameHelper, the platform SDK's top screen and AldeLia's plugins,
 * and lifecycle events to AldeLia's plugins.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity sActivity = null;
    // The deep link's query (e.g. "a=1&b=2"), set by SchemeActivity and read by the native layer.
    private static String sQuery = "";

    public static AppActivity getActivity() {
        return sActivity;
    }

    public static void setQuery(String query) {
        sQuery = query;
    }

    public static String getQuery() {
        return sQuery;
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        GameJniUtil.initialize(this);
        LocationManagerJni.initialize(this);
    }

    /** singleTask: a later launch (a push notification's, say) is the intent the SDK reads. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (PluginListener l : AldeLia.getListeners()) l.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PluginListener l : AldeLia.getListeners()) l.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (PluginListener l : AldeLia.getListeners()) l.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (PluginListener l : AldeLia.getListeners()) l.onStop();
    }

    @Override
    protected void onDestroy() {
        for (PluginListener l : AldeLia.getListeners()) l.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        for (PluginListener l : AldeLia.getListeners()) {
            if (l.onBackPressed()) return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameHelper helper = GameJniUtil.getGameHelper();
        if (helper != null) helper.onActivityResult(requestCode, resultCode, data);
        HSPUiLauncher.getInstance().onActivityResult(requestCode, resultCode, data);
        for (PluginListener l : AldeLia.getListeners()) {
            if (l.onActivityResult(requestCode, resultCode, data)) break;
        }
    }

    /** Request code 1 is LocationManagerJniImpl's location request; any grant counts as OK. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) return;
        boolean granted = false;
        for (int r : grantResults) granted |= (r == PackageManager.PERMISSION_GRANTED);
        final boolean ok = granted;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (ok) LocationManagerJni.LocationManagerOnPermissionOK();
                else LocationManagerJni.LocationManagerOnPermissionNG();
            }
        });
    }
}
