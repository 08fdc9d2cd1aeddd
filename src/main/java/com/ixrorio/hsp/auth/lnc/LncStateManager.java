/*
 * Turns the launching state in HSPCore's service properties into a go-on or stop answer and, for
 * every state but OK, posts a dialog to the UI thread. The two update states add an update button
 * that opens the download web URL. Only the optional-update state lets the dialog be cancelled,
 * adds a later button and lets the game go on.
 */
package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.HSPServiceProperties.HSPWebName;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * Acts on the launching state (maintenance, update, blocked device): shows its dialog. The game may
 * go on when the state is OK (no dialog) or when only a newer version exists (an optional update).
 */
public class LncStateManager {

    /** Whether the game may go on; false also when the launching data is not loaded. */
    public boolean checkLncState(final Activity activity) {
        // With no launching data the game stops at once and no dialog is shown.
        if (LncInfoManager.getLaunchingInfoMap() == null) {
            return false;
        }
        HSPLaunchingState state = HSPCore.getInstance().getServiceProperties().getLaunchingState();
        String title = null;
        String message;
        boolean update = false;
        // The title stays null except for the three inspection states, so the other dialogs show
        // only a message. The default case puts the state's name into the unavailable message.
        switch (state) {
            case HSP_LAUNCHINGSTATE_OK:
                return true;
            case HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST:
                message = ResourceUtil.getString("hsp.lnc.update.optional.msg");
                update = true;
                break;
            case HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL:
                message = ResourceUtil.getString("hsp.lnc.update.required.msg");
                update = true;
                break;
            case HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION:
            case HSP_LAUNCHINGSTATE_GAME_INSPECTION:
            case HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION:
                title = ResourceUtil.getString("hsp.lnc.maintenance.title");
                message = ResourceUtil.getString("hsp.lnc.maintenance.msg");
                break;
            case HSP_LAUNCHINGSTATE_SERVICE_CLOSED:
                message = ResourceUtil.getString("hsp.lnc.closed.msg");
                break;
            default:
                message = ResourceUtil.getString("hsp.lnc.unavailable.msg", state.toString());
                break;
        }
        // This one flag decides the return value, whether the dialog can be cancelled and whether
        // the later button appears. For the required update (CLIENT_VERSION_FAIL), the dialog
        // cannot be cancelled and has only the update button.
        final boolean mayGoOn = state == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST;
        // These are copied into final locals so the Runnable can capture them.
        final String dialogTitle = title;
        final String dialogMessage = message;
        final boolean showUpdate = update;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(dialogTitle)
                        .setMessage(dialogMessage).setCancelable(mayGoOn);
                if (showUpdate) {
                    final String url = HSPCore.getInstance().getServiceProperties().getWebURL(HSPWebName.HSP_WEBNAME_DOWNLOAD_URL);
                    builder.setPositiveButton(ResourceUtil.getString("hsp.lnc.update"), (dialog, which) -> {
                        // When the launching data has no download URL, the update button only
                        // closes the dialog.
                        if (url != null) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    });
                    if (mayGoOn) {
                        builder.setNegativeButton(ResourceUtil.getString("hsp.lnc.later"), null);
                    }
                } else {
                    builder.setPositiveButton(ResourceUtil.getString("hsp.lnc.ok"), null);
                }
                builder.show();
            }
        });
        // This returns before the dialog is shown or answered, so the caller never waits for the
        // user's choice.
        return mayGoOn;
    }
}
