package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.List;
import java.util.Map;

/**
 * Shows the launching data's notices ({title, message, noticeTime}), one dialog each, only those
 * newer than the last notice shown; then saves the newest notice time.
 */
public class LncNoticeManager {

    private static final String SHOWN_NOTICE_TIME = "hsp.lnc.notice.shown";

    public void showLncNoticeDialog(final Activity activity) {
        Object notices = LncInfoManager.get("notices");
        if (!(notices instanceof List)) {
            return;
        }
        SharedPreferences prefs = PreferenceUtil.getPreferencesWithPackageNm(activity);
        long shown = prefs.getLong(SHOWN_NOTICE_TIME, 0L);
        long newest = shown;
        for (Object item : (List<?>) notices) {
            final Map<?, ?> notice = (Map<?, ?>) item;
            long time = notice.get("noticeTime") instanceof Number ? ((Number) notice.get("noticeTime")).longValue() : 0L;
            if (time <= shown) {
                continue;
            }
            newest = Math.max(newest, time);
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
        prefs.edit().putLong(SHOWN_NOTICE_TIME, newest).apply();
    }
}
