/*
 * Sends a push message from the current member to another member and turns the server's reply into
 * an HSPResult that is delivered on the UI thread. The request is built from HSPCore's session:
 * game number, sender member number and ticket. It also holds the preference keys and the callback
 * type for the ad-push agreement.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.server.HSPServerRequest;
import com.ixrorio.hsp.ui.UiThreadUtil;

import org.json.JSONObject;

import java.util.HashMap;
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

    /** Sends a push message to another member through the platform's push server; the callback runs on the UI thread. */
    public static void sendPushNotification(final long memberNo, final String message, final Map<String, String> params,
            final HSPSendPushNotificationCB callback) {
        // The server call runs off the caller's thread; the callback is posted to the UI thread on
        // every path, failures included.
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HSPResult result;
                try {
                    // Without a created HSPCore, the game number and sender fall back to 0, and
                    // the null ticket leaves that key out of the JSON.
                    HSPCore core = HSPCore.getInstance();
                    JSONObject reply = HSPServerRequest.post("PUSH", "send", new JSONObject()
                            .put("gameNo", core != null ? core.getGameNo() : 0)
                            .put("senderMemberNo", core != null ? core.getMemberNo() : 0)
                            .put("ticket", core != null ? core.getTicket() : null)
                            .put("memberNo", memberNo)
                            .put("message", message)
                            .put("params", new JSONObject(params != null ? params : new HashMap<String, String>())));
                    // No reply gives 0x1002, and a reply without resultCode also defaults to
                    // 0x1002, so only an explicit 0 counts as success.
                    if (reply == null) {
                        result = HSPResult.getResult("HSPSERVICE", 0x1002, "push server not reached");
                    } else if (reply.optInt("resultCode", 0x1002) != 0) {
                        result = HSPResult.getResult("HSPSERVICE", reply.optInt("resultCode", 0x1002), reply.optString("resultMessage"));
                    } else {
                        result = HSPResult.getSuccessResult("HSPSERVICE");
                    }
                } catch (Exception e) {
                    // Any exception, including one from building the JSON, becomes 0x1003 carrying
                    // the exception's text.
                    result = HSPResult.getResult("HSPSERVICE", 0x1003, String.valueOf(e));
                }
                // Copied into a final local so the UI runnable can capture it.
                final HSPResult r = result;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPushNotificationSend(r);
                    }
                });
            }
        });
    }
}
