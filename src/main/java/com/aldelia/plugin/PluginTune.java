/*
 * Bridges a native or scripting layer to the MobileAppTracker SDK: callers invoke these methods
 * with plain strings, numbers or JSON text, and each one forwards to the single tracker instance
 * that configure creates. Most setters pass their value straight through, parsing numeric strings
 * first, while measureEventForScript and setPreloadDataForScript turn a JSON object into an event
 * or preload record, reading only the keys that are present. Results from the SDK come back
 * through the response and deep-link listener methods, which hand them to native callbacks on the
 * GL thread. The host's onResume measures a new session, and the other lifecycle hooks do nothing.
 * mContext must be an Activity, since session measurement casts it to one.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.MATDeeplinkListener;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MATGender;
import com.mobileapptracker.MATPreloadData;
import com.mobileapptracker.MATResponse;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginTune implements MATResponse, MATDeeplinkListener, PluginListener {

    /**
     * Writes only while the static mDebug flag is set, and that flag is shared by every instance;
     * setDebugMode changes the tracker's own debug mode, not this flag.
     */
    protected static void LogD(String msg) {
        if (mDebug) {
            AldeliaLog.d(TAG, msg);
        }
    }

    /**
     * Unlike LogD, this always logs, and it also prints the stack trace to standard error.
     */
    protected static void LogE(String msg, Exception e) {
        AldeliaLog.e(TAG, msg, e);
        e.printStackTrace();
    }

    public PluginTune(Context context) {
        mContext = context;
    }

    /**
     * Throws ClassCastException if the Context passed to the constructor is not an Activity;
     * measureSession and onResume depend on this cast.
     */
    private Activity getActivity() {
        return (Activity)mContext;
    }

    /**
     * This must run before any other tracker method, since mobileAppTracker stays null until then.
     * It also registers this object for request results, and with AldeLia for the activity's
     * lifecycle (here, so that onResume never meets a null tracker).
     */
    public void configure(String advId, String convId) {
        mobileAppTracker = MobileAppTracker.init(mContext, advId, convId);
        mobileAppTracker.setMATResponse(this);
        AldeLia.register(this);
    }

    public void measureSession() {
        // Referral sources are read from the activity before the session is measured, so the
        // measurement made on the next line already has them.
        mobileAppTracker.setReferralSources(getActivity());
        mobileAppTracker.measureSession();
    }

    public void measureEventName(String eventName) {
        mobileAppTracker.measureEvent(eventName);
    }

    public void setDebugMode(boolean enable) {
        mobileAppTracker.setDebugMode(enable);
    }

    public void setAge(int age) {
        mobileAppTracker.setAge(age);
    }

    public void setLongitude(String longitude) {
        // Double.parseDouble throws NumberFormatException for text that is not a number, and a
        // null string throws NullPointerException, so the tracker is left unchanged; the same
        // holds for latitude and altitude.
        mobileAppTracker.setLongitude(Double.parseDouble(longitude));
    }

    public void setLatitude(String latitude) {
        mobileAppTracker.setLatitude(Double.parseDouble(latitude));
    }

    public void setAltitude(String altitude) {
        mobileAppTracker.setAltitude(Double.parseDouble(altitude));
    }

    public void setAllowDuplicates(boolean allow) {
        mobileAppTracker.setAllowDuplicates(allow);
    }

    public void setCurrencyCode(String code) {
        mobileAppTracker.setCurrencyCode(code);
    }

    public void setDeepLink(String deepLink) {
        mobileAppTracker.setReferralUrl(deepLink);
    }

    // 0 = male, 1 = female, anything else = unknown
    public void setGender(int value) {
        MATGender gender;
        switch (value) {
            case 0:
                gender = MATGender.MALE;
                break;
            case 1:
                gender = MATGender.FEMALE;
                break;
            default:
                gender = MATGender.UNKNOWN;
        }
        mobileAppTracker.setGender(gender);
    }

    public void setExistingUser(boolean existingUser) {
        mobileAppTracker.setExistingUser(existingUser);
    }

    public void setIsPayingUser(boolean isPayingUser) {
        mobileAppTracker.setIsPayingUser(isPayingUser);
    }

    public int getIsPayingUser() {
        // Turns the tracker's boolean into 1 or 0, so callers on the other side of the bridge get
        // a plain int.
        return mobileAppTracker.getIsPayingUser() ? 1 : 0;
    }

    public String getOpenLogId() {
        return mobileAppTracker.getOpenLogId();
    }

    public String getMatId() {
        return mobileAppTracker.getMatId();
    }

    public void setPackageName(String packageName) {
        mobileAppTracker.setPackageName(packageName);
    }

    public void setUserEmail(String email) {
        mobileAppTracker.setUserEmail(email);
    }

    public void setFacebookUserId(String userId) {
        mobileAppTracker.setFacebookUserId(userId);
    }

    public void setGoogleUserId(String userId) {
        mobileAppTracker.setGoogleUserId(userId);
    }

    public void setTwitterUserId(String userId) {
        mobileAppTracker.setTwitterUserId(userId);
    }

    public void setUserId(String userId) {
         mobileAppTracker.setUserId(userId);
    }

    public void setUserName(String userName) {
        mobileAppTracker.setUserName(userName);
    }

    public void setPhoneNumber(String phoneNumber) {
        mobileAppTracker.setPhoneNumber(phoneNumber);
    }

    public void setSiteId(String siteId) {
        mobileAppTracker.setSiteId(siteId);
    }

    public void setTRUSTeId(String value) {
        mobileAppTracker.setTRUSTeId(value);
    }

    public void withDeferredDeeplink(boolean withDeepLink, int duration) {

    }

    public void checkForDeferredDeepLink() {
        // Passes this object as the listener, so the result comes back through didReceiveDeeplink
        // or didFailDeeplink.
        mobileAppTracker.checkForDeferredDeeplink(this);
    }

    public void setAppAdTrackingEnabled(boolean trackingEnabled) {
        mobileAppTracker.setAppAdTrackingEnabled(trackingEnabled);
    }

    public void setFacebookEventLogging(boolean enabled, boolean limitEventAndDataUsage) {
        // The stored Context is passed along with both flags.
        mobileAppTracker.setFacebookEventLogging(enabled, mContext, limitEventAndDataUsage);
    }


    /**
     * Native entry points on the other side of the bridge; the listener methods below call them
     * only from inside runOnGLThread.
     */
    static private native void onDidReceiveDeeplink(String deelplink, boolean isDeferred);
    static private native void onDidFailDeeplinkWithError(String error);
    static private native void onEnqueuedActionWithReferenceId(String refId);
    static private native void onDidSucceedWithData(String data);
    static private native void onDidFailWithError(String error);

    ///////////////////////////
    // MATResponse
    ///////////////////////////

    @Override
    public void didReceiveDeeplink(final String deelplink) {
        // The SDK calls back on its own thread, so the call is posted to the GL thread. The
        // parameter is final so that the anonymous Runnable can capture it. This path always
        // reports isDeferred as false.
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onDidReceiveDeeplink(deelplink, false);
            }
        });
    }

    @Override
    public void didFailDeeplink(final String error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onDidFailDeeplinkWithError(error);
            }
        });
    }

    @Override
    public void enqueuedActionWithRefId(final String refId) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onEnqueuedActionWithReferenceId(refId);
            }
        });
    }

    @Override
    public void didSucceedWithData(final JSONObject data) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                // data is converted to its JSON text only when the Runnable runs on the GL thread,
                // not when the SDK calls back.
                onDidSucceedWithData(data.toString());
            }
        });
    }

    @Override
    public void didFailWithError(final JSONObject error) {
        // A null error is dropped here, so no native callback is made for it.
        if (null == error) {
            return;
        }
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onDidFailWithError(error.toString());
            }
        });
    }

    ///////////////////////////
    // lifecycle
    ///////////////////////////

    @Override
    public void onResume() {
        // Every resume of the host activity measures a session again, in the same order as
        // measureSession. It needs configure to have run first, or mobileAppTracker is still null.
        mobileAppTracker.setReferralSources(getActivity());
        mobileAppTracker.measureSession();
    }

    /**
     * These lifecycle events need no tracker work.
     */
    @Override public void onPause()   { }
    @Override public void onStart()   { }
    @Override public void onStop()    { }
    @Override public void onDestroy() { }

    @Override
    public boolean onBackPressed() {
        // Always false, and onActivityResult below does the same, so neither back presses nor
        // activity results are handled here.
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void measureEventId(int eventId) {
        mobileAppTracker.measureEvent(eventId);
    }

    public void measureEventForScript(String json) {

        try {
            // A string that is not valid JSON throws JSONException here, which the handler at the
            // end logs, so no event is measured.
            JSONObject jo = new JSONObject(json);
            MATEvent event;

            // eventId wins when both keys are present. It is read with getInt, so it goes to the id
            // constructor, and eventName to the String one.
            if (!jo.isNull("eventId")) {
                // getInt also accepts a numeric string such as "12", but any other text throws
                // JSONException and the whole event is dropped. isNull is true both for a missing
                // key and for a JSON null.
                event = new MATEvent(jo.getInt("eventId"));
            }
            else if (!jo.isNull("eventName")) {
                event = new MATEvent(jo.getString("eventName"));
            }
            else {
                // With neither key present, the method logs (only in debug) and returns without
                // measuring anything.
                LogD("Please set eventId or eventName");
                return;
            }

            if (!jo.isNull("refId"))
            {
                event.withAdvertiserRefId(jo.getString("refId"));
            }

            if (!jo.isNull("revenue"))
            {
                // Numbers may arrive as JSON numbers or as strings, because getString turns a
                // number into its text first. For example, "revenue": 9.99 and "revenue": "9.99"
                // both give 9.99. A non-numeric value throws NumberFormatException, which the
                // JSONException handler does not catch, so it reaches the caller.
                event.withRevenue(Double.parseDouble(jo.getString("revenue")));
            }

            if (!jo.isNull("currencyCode"))
            {
                event.withCurrencyCode(jo.getString("currencyCode"));
            }

            // The receipt is attached only when the receipt and its signature are both present; if
            // either one is missing, both are ignored.
            if (!jo.isNull("receipt") && !jo.isNull("receiptSignature"))
            {
                event.withReceipt(jo.getString("receipt"), jo.getString("receiptSignature"));
            }


            if (!jo.isNull("contentId"))
            {
                event.withContentId(jo.getString("contentId"));
            }


            if (!jo.isNull("contentType"))
            {
                event.withContentType(jo.getString("contentType"));
            }


            if (!jo.isNull("searchString"))
            {
                event.withSearchString(jo.getString("searchString"));
            }


            if (!jo.isNull("level"))
            {
                // Integer.parseInt rejects decimal text, so "level": "3" works but "level": 3.5
                // (text "3.5") throws NumberFormatException; quantity follows the same rule.
                event.withLevel(Integer.parseInt(jo.getString("level")));
            }


            if (!jo.isNull("quantity"))
            {
                event.withQuantity(Integer.parseInt(jo.getString("quantity")));
            }


            if (!jo.isNull("rating"))
            {
                event.withRating(Double.parseDouble(jo.getString("rating")));
            }


            if (!jo.isNull("attribute1"))
            {
                event.withAttribute1(jo.getString("attribute1"));
            }


            if (!jo.isNull("attribute2"))
            {
                event.withAttribute2(jo.getString("attribute2"));
            }


            if (!jo.isNull("attribute3"))
            {
                event.withAttribute3(jo.getString("attribute3"));
            }


            if (!jo.isNull("attribute4"))
            {
                event.withAttribute4(jo.getString("attribute4"));
            }


            if (!jo.isNull("attribute5"))
            {
                event.withAttribute5(jo.getString("attribute5"));
            }


            if (!jo.isNull("date1"))
            {
                // The value is milliseconds since the epoch, so "1000" becomes a Date one second
                // after it. Long.parseLong rejects anything that is not a whole number.
                event.withDate1(new Date(Long.parseLong(jo.getString("date1"))));
            }


            if (!jo.isNull("date2"))
            {
                event.withDate2(new Date(Long.parseLong(jo.getString("date2"))));
            }

            if (!jo.isNull("eventItems"))
            {
                JSONArray evs = jo.getJSONArray("eventItems");
                int size = evs.length();
                // An empty array adds nothing, and withEventItems is not called.
                if (size > 0) {
                    List<MATEventItem> items = new ArrayList<MATEventItem>();
                    for (int i = 0; i < size; ++i) {
                        // Each element must be a JSON object, or getJSONObject throws and the
                        // whole event is dropped, including the items already built.
                        JSONObject it = evs.getJSONObject(i);

                        // An element without an "item" name is skipped without logging. If every
                        // element lacks one, withEventItems still receives an empty list.
                        if (!it.isNull("item")) {
                            MATEventItem item = new MATEventItem(it.getString("item"));

                            if (!it.isNull("unitPrice")) {
                                item.withUnitPrice(Double.parseDouble(it.getString("unitPrice")));
                            }

                            if (!it.isNull("quantity")) {
                                item.withQuantity(Integer.parseInt(it.getString("quantity")));
                            }

                            if (!it.isNull("revenue")) {
                                item.withRevenue(Double.parseDouble(it.getString("revenue")));
                            }

                            if (!it.isNull("attribute1"))
                            {
                                item.withAttribute1(it.getString("attribute1"));
                            }


                            if (!it.isNull("attribute2"))
                            {
                                item.withAttribute2(it.getString("attribute2"));
                            }


                            if (!it.isNull("attribute3"))
                            {
                                item.withAttribute3(it.getString("attribute3"));
                            }


                            if (!it.isNull("attribute4"))
                            {
                                item.withAttribute4(it.getString("attribute4"));
                            }


                            if (!it.isNull("attribute5"))
                            {
                                item.withAttribute5(it.getString("attribute5"));
                            }

                            items.add(item);
                        }
                    }

                    event.withEventItems(items);
                }
            }

            // Reached only when every present field parsed; any JSONException above skips this
            // call.
            mobileAppTracker.measureEvent(event);

        } catch (JSONException e) {
            LogE("measureEventForScript: event not measured", e);
        }

    }

    public void setPreloadDataForScript(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // publisherId is required: getString throws JSONException if it is missing or null, so
            // the handler below logs and no preload data is set. All the other keys are optional
            // and are applied only when present.
            MATPreloadData preloadData = new MATPreloadData(jo.getString("publisherId"));

            if (!jo.isNull("offerId")) {
                preloadData.withOfferId(jo.getString("offerId"));
            }

            if (!jo.isNull("publisherReferenceId")) {
                preloadData.withPublisherReferenceId(jo.getString("publisherReferenceId"));
            }

            if (!jo.isNull("publisherSub1")) {
                preloadData.withPublisherSub1(jo.getString("publisherSub1"));
            }

            if (!jo.isNull("publisherSub2")) {
                preloadData.withPublisherSub2(jo.getString("publisherSub2"));
            }

            if (!jo.isNull("publisherSub3")) {
                preloadData.withPublisherSub3(jo.getString("publisherSub3"));
            }

            if (!jo.isNull("publisherSub4")) {
                preloadData.withPublisherSub4(jo.getString("publisherSub4"));
            }

            if (!jo.isNull("publisherSub5")) {
                preloadData.withPublisherSub5(jo.getString("publisherSub5"));
            }

            if (!jo.isNull("publisherSubAd")) {
                preloadData.withPublisherSubAd(jo.getString("publisherSubAd"));
            }

            if (!jo.isNull("publisherSubAdgroup")) {
                preloadData.withPublisherSubAdgroup(jo.getString("publisherSubAdgroup"));
            }

            if (!jo.isNull("publisherSubCampaign")) {
                preloadData.withPublisherSubCampaign(jo.getString("publisherSubCampaign"));
            }

            if (!jo.isNull("publisherSubKeyword")) {
                preloadData.withPublisherSubKeyword(jo.getString("publisherSubKeyword"));
            }

            if (!jo.isNull("publisherSubPublisher")) {
                preloadData.withPublisherSubPublisher(jo.getString("publisherSubPublisher"));
            }

            if (!jo.isNull("publisherSubSite")) {
                preloadData.withPublisherSubSite(jo.getString("publisherSubSite"));
            }

            if (!jo.isNull("advertiserSubAd")) {
                preloadData.withAdvertiserSubAd(jo.getString("advertiserSubAd"));
            }

            if (!jo.isNull("advertiserSubAdgroup")) {
                preloadData.withAdvertiserSubAdgroup(jo.getString("advertiserSubAdgroup"));
            }

            if (!jo.isNull("advertiserSubCampaign")) {
                preloadData.withAdvertiserSubCampaign(jo.getString("advertiserSubCampaign"));
            }

            if (!jo.isNull("advertiserSubKeyword")) {
                preloadData.withAdvertiserSubKeyword(jo.getString("advertiserSubKeyword"));
            }

            if (!jo.isNull("advertiserSubPublisher")) {
                preloadData.withAdvertiserSubPublisher(jo.getString("advertiserSubPublisher"));
            }

            if (!jo.isNull("advertiserSubSite")) {
                preloadData.withAdvertiserSubSite(jo.getString("advertiserSubSite"));
            }

            // The tracker is given the preload data only after every optional field has been read
            // without error.
            mobileAppTracker.setPreloadedApp(preloadData);

        } catch (JSONException e) {
            LogE("setPreloadDataForScript: preload data not set", e);
        }
    }


    /**
     * Not read or written anywhere in this class.
     */
    private String mClientOptions;
    /**
     * The Context received by the constructor, used to init the tracker, as the Activity for
     * referral sources, and for Facebook event logging.
     */
    private Context mContext;
    private static boolean mDebug;

    /**
     * Null until configure runs, so calling any other tracker method or letting onResume run
     * before that throws NullPointerException. It is public and can be reached directly.
     */
    public MobileAppTracker mobileAppTracker = null;
    /**
     * Log tag shared by LogD and LogE.
     */
    final static String TAG = "PluginTune";
}
