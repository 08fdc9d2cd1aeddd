/*
 * Stand-in for the MobileAppTracker (MAT/Tune) attribution SDK, an ad service not served here.
 * One tracker per process keeps the values set; measured events are queued on one background
 * thread and answered through MATResponse (ref id at once, then a JSON of the event and values).
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MobileAppTracker {

    private static MobileAppTracker sInstance = null;

    private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(r -> new Thread(r, "MATQueue"));
    private final String mMatId = UUID.randomUUID().toString();
    private volatile MATResponse mResponse = null;
    private String mOpenLogId = null;

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        MobileAppTracker tracker = getInstance();
        tracker.set("advertiser_id", advertiserId);
        tracker.set("conversion_key", conversionKey);
        tracker.set("package_name", context.getPackageName());
        return tracker;
    }

    /** The one tracker, created on first use. */
    public static synchronized MobileAppTracker getInstance() {
        if (sInstance == null) {
            sInstance = new MobileAppTracker();
        }
        return sInstance;
    }

    private void set(String key, Object value) {
        synchronized (mParams) {
            if (value == null) mParams.remove(key); else mParams.put(key, value);
        }
    }

    private Object get(String key) {
        synchronized (mParams) {
            return mParams.get(key);
        }
    }

    public void setMATResponse(MATResponse response) {
        mResponse = response;
    }

    /** The calling package and the launch link become the referral. */
    public void setReferralSources(Activity activity) {
        set("referral_source", activity.getCallingPackage());
        Intent intent = activity.getIntent();
        if (intent != null && intent.getData() != null) {
            set("referral_url", intent.getDataString());
        }
    }

    public void measureSession() {
        measureEvent(new MATEvent("session"));
    }

    public void measureEvent(String eventName) {
        measureEvent(new MATEvent(eventName));
    }

    public void measureEvent(int eventId) {
        measureEvent(new MATEvent(eventId));
    }

    /**
     * The real SDK sends each measured event to the Tune servers and passes their reply to
     * didSucceedWithData; this stub makes no request and instead answers with a JSON it builds
     * from the tracker's stored values, the event's values and the ref id.
     */
    public void measureEvent(final MATEvent event) {
        final String refId = UUID.randomUUID().toString();
        synchronized (this) {
            if (mOpenLogId == null && "session".equals(event.values.get("event"))) mOpenLogId = refId;
        }
        final MATResponse response = mResponse;
        if (response != null) response.enqueuedActionWithRefId(refId);
        mQueue.execute(() -> {
            Object revenue = event.values.get("revenue");
            if (revenue instanceof Double && (Double) revenue > 0) set("is_paying_user", true);
            JSONObject data;
            synchronized (mParams) {
                data = new JSONObject(mParams);
            }
            try {
                for (Map.Entry<String, Object> e : event.values.entrySet()) data.put(e.getKey(), e.getValue());
                data.put("ref_id", refId);
                if (response != null) response.didSucceedWithData(data);
            } catch (Exception e) {
                if (response != null) response.didFailWithError(new JSONObject(Map.of("error", String.valueOf(e))));
            }
        });
    }

    /** Answers the referral link recorded so far, if any, as the deferred deep link. */
    public void checkForDeferredDeeplink(final MATDeeplinkListener listener) {
        // The real SDK asks the Tune servers for a deferred deep link; this stub only answers with
        // the referral_url set earlier through setReferralSources or setReferralUrl, and fails
        // when none was set.
        mQueue.execute(() -> {
            Object url = get("referral_url");
            if (url != null) listener.didReceiveDeeplink(url.toString());
            else listener.didFailDeeplink("no deferred deeplink");
        });
    }

    public void setPreloadedApp(MATPreloadData data) {
        for (Map.Entry<String, String> e : data.values.entrySet()) set(e.getKey(), e.getValue());
    }

    public boolean getIsPayingUser() {
        return Boolean.TRUE.equals(get("is_paying_user"));
    }

    public synchronized String getOpenLogId() {
        return mOpenLogId;
    }

    public String getMatId() {
        return mMatId;
    }

    public void setDebugMode(boolean v) { set("debug_mode", v); }
    public void setAge(int v) { set("age", v); }
    public void setLongitude(double v) { set("longitude", v); }
    public void setLatitude(double v) { set("latitude", v); }
    public void setAltitude(double v) { set("altitude", v); }
    public void setAllowDuplicates(boolean v) { set("allow_duplicates", v); }
    public void setCurrencyCode(String v) { set("currency_code", v); }
    public void setReferralUrl(String v) { set("referral_url", v); }
    public void setGender(MATGender v) { set("gender", v == null ? null : v.name()); }
    public void setExistingUser(boolean v) { set("existing_user", v); }
    public void setIsPayingUser(boolean v) { set("is_paying_user", v); }
    public void setPackageName(String v) { set("package_name", v); }
    public void setUserEmail(String v) { set("user_email", v); }
    public void setFacebookUserId(String v) { set("facebook_user_id", v); }
    public void setGoogleUserId(String v) { set("google_user_id", v); }
    public void setTwitterUserId(String v) { set("twitter_user_id", v); }
    public void setUserId(String v) { set("user_id", v); }
    public void setUserName(String v) { set("user_name", v); }
    public void setPhoneNumber(String v) { set("phone_number", v); }
    public void setSiteId(String v) { set("site_id", v); }
    public void setTRUSTeId(String v) { set("truste_id", v); }
    public void setAppAdTrackingEnabled(boolean v) { set("app_ad_tracking", v); }

    public void setFacebookEventLogging(boolean enabled, Context context, boolean limitEventAndDataUsage) {
        set("facebook_event_logging", enabled);
        set("facebook_limit_event_and_data_usage", limitEventAndDataUsage);
    }
}
