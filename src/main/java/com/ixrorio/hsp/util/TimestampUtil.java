package com.ixrorio.hsp.util;

import com.ixrorio.hsp.ui.ResourceUtil;

/** The last launching (LNC) server time, sent back as "lcnt" on the next load. */
public class TimestampUtil {

    private static final String LNC_NOTICE_TIMESTAMP = "hsp.lnc.notice.timestamp";

    public static String loadLncNoticeTimestamp() {
        return String.valueOf(PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext())
                .getLong(LNC_NOTICE_TIMESTAMP, 0L));
    }

    public static void saveLncNoticeTimestamp(long timestamp) {
        PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext()).edit()
                .putLong(LNC_NOTICE_TIMESTAMP, timestamp).apply();
    }
}
