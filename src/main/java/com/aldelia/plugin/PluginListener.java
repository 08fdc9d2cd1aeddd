package com.aldelia.plugin;

import android.content.Intent;

/**
 * Activity lifecycle as AppActivity hands it to registered plugins. For onBackPressed and
 * onActivityResult, true means handled, and later plugins are not asked.
 */
public interface PluginListener {
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onBackPressed();
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
