package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.List;
import java.util.Map;

/**
 * Shows the launching data's notices ({title, message}), one dialog each; the launching query's
 * lcnt already has the server send only the notices newer than the last load.
 */
public class LncNoticeManager {

    public void showLncNoticeDialog(final Activity activity) {
        Object notices = LncInfoManager.get("notices");
        if (!(notices instanceof List)) {
            return;
        }
        for (Object item : (List<?>) notices) {
            final Map<?, ?> notice = (Map<?, ?>) item;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Object title = notice.get("title");
                    new AlertDialog.Builder(activity)
                            .setTitle(title != null ? title.toString() : ResourceUtil.getString("hsp.lnc.notice.title"))
                            .setMessage(String.valueOf(notice.get("message")))
                            .setPositiveButton(ResourceUtil.getString("hsp.lnc.ok"), null).show();
                }
            });
        }
    }
}
