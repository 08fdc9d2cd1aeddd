/*
 * Handles incoming SMS broadcasts by joining the message parts. When the last part comes from one
 * of three fixed senders, it strips known bracketed tags, takes the text between the first "[" and
 * the first "]", trims it and passes it to the handler given at construction.
 */
package com.ixrorio.hsp.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.ixrorio.hsp.webclient.hsp.GetPaycoSmsAuthInfoHandler;

/*
 * SMS receiver.
 * Reads an SMS from a known sender, takes the auth number written between the
 * brackets and sends it to the web.
 */
public final class HSPSmsReceiver extends BroadcastReceiver {
    private static final String TAG = "HSPSmsReceiver";
    final SmsManager sms = SmsManager.getDefault();
    private static Activity mActivity = null;
    /**
     * Static, so each new receiver replaces the handler that every existing receiver reports to;
     * when it is null the number is extracted but sent nowhere.
     */
    private static GetPaycoSmsAuthInfoHandler mPaycoSmsAuthInfoHandler = null;

    /**
     * A sender must equal one of these strings exactly; a differently formatted address, for
     * example with a country prefix, does not match.
     */
    private static final String cscenter_phonenumber = "15550100";
    private static final String cscenter_phonenumber2 = "15550101";
    private static final String developer_phonenumber = "01055500100";

    private static final String smsPrefix = "[";
    private static final String smsPostfix = "]";

    public HSPSmsReceiver(Activity activity, GetPaycoSmsAuthInfoHandler paycoSmsAuthInfoHandler) {
        mActivity = activity;
        mPaycoSmsAuthInfoHandler = paycoSmsAuthInfoHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        android.util.Log.i(TAG, "SmsReceiver onReceive");
        String senderNum = null;
        String message = null;

        if (extras != null) {
            try {
                // A missing "pdus" extra makes pdus null, and the resulting exception is only
                // logged by the catch below.
                Object[] pdus = (Object[]) extras.get("pdus");
                int msgCnt = pdus.length;

                for (int i = 0; i < msgCnt; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    senderNum = currentMessage.getDisplayOriginatingAddress();
                    // A long message comes in several parts: their texts are joined before it is read.
                    message = (i == 0 ? "" : message) + currentMessage.getDisplayMessageBody();
                    android.util.Log.i(TAG, "senderNum: " + senderNum);

                    if (i == msgCnt - 1 && (senderNum.equals(cscenter_phonenumber) || senderNum.equals(cscenter_phonenumber2) || senderNum.equals(developer_phonenumber))) {
                        String authNumber = null;
                        message = message.replace("[TOAST]","").replace("[PAYCO]","")
                                .replace("[한게임]","").replace("[Web발신]","");
                        // Example: "[Web발신] Code [ 482913 ] valid" loses its tag, leaving " Code [
                        // 482913 ] valid", so the substring is " 482913 " and the result "482913";
                        // with no "]", or a "]" before the "[", substring throws and the catch
                        // only logs it.
                        authNumber = message.substring(message.indexOf(smsPrefix) + smsPrefix.length(), message.indexOf(smsPostfix)).trim();

                        if( mPaycoSmsAuthInfoHandler != null ) {
                            mPaycoSmsAuthInfoHandler.sendResultToWeb(authNumber);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "Exception smsReceiver" + e);
            }
        }
    }
}
