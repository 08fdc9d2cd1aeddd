package com.ixrorio.hsp;

import java.util.Map;

/** Messages between members (push) and the ad-push agreement preferences. */
public class HSPMessage {

    /** Preference keys of the ad-push choices. */
    public static final String AD_PUSH_KEY = "hsp.push.ad.agreement";
    public static final String AD_NIGHT_PUSH_KEY = "hsp.push.ad.night.agreement";
    public static final String IS_CALL_PUSH_AGREE_ALERT = "hsp.push.agree.alert.called";

    public interface HSPSendPushNotificationCB {
        void onPushNotificationSend(HSPResult result);
    }

    public interface HSPAlertAdPushAgreementCB {
        void onCheckResult(boolean adPushYn, boolean nightPushYn, HSPResult result);
    }

    /** Sends a push message to another member through the platform's push server. */
    public static void sendPushNotification(long memberNo, String message, Map<String, String> params,
            HSPSendPushNotificationCB callback) {
        // open: issue 8
    }
}
