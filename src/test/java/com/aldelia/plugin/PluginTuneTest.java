/*
 * Robolectric tests of PluginTune, the game's bridge to MobileAppTracker. ShadowTune replaces
 * PluginTune's native callbacks and turns each call into a string in the shared CALLS queue. Each
 * test configures the plugin, calls measure or setter methods, then reads the calls back in order.
 * A measured event shows up as a "ref <id>" call followed by the JSON data carrying that same
 * ref_id. setUp resets the tracker singleton and the AldeLia listeners, and launches AppActivity
 * with a deep-link intent.
 */
package com.aldelia.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garnevo.marveltsumtsum.MatJniUtil;
import com.garnevo.marveltsumtsum.SchemeActivity;
import com.mobileapptracker.MobileAppTracker;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginTuneTest.ShadowTune.class)
public class PluginTuneTest {

    /**
     * Static so the static shadow methods can reach it; it is cleared in setUp. A blocking queue
     * lets callbacks made on another thread be waited for with a timeout.
     */
    static final BlockingQueue<String> CALLS = new LinkedBlockingQueue<String>();

    /** Records PluginTune's natives, marking any that do not run on the GL thread. */
    @Implements(PluginTune.class)
    public static class ShadowTune {
        static void record(String s) {
            // Any call made off the thread named "GLThread" gets an "offGL " prefix. Exact-string
            // checks, the "ref " prefix check and JSON parsing of a call therefore also prove that
            // the call came on the GL thread.
            CALLS.add(("GLThread".equals(Thread.currentThread().getName()) ? "" : "offGL ") + s);
        }
        @Implementation protected static void onDidReceiveDeeplink(String link, boolean deferred) { record("deeplink " + link + " " + deferred); }
        @Implementation protected static void onDidFailDeeplinkWithError(String error) { record("nodeeplink " + error); }
        @Implementation protected static void onEnqueuedActionWithReferenceId(String refId) { record("ref " + refId); }
        @Implementation protected static void onDidSucceedWithData(String data) { record(data); }
        @Implementation protected static void onDidFailWithError(String error) { record("fail " + error); }
    }

    private ActivityController<AppActivity> controller;
    private PluginTune tune;

    @Before
    public void setUp() throws Exception {
        CALLS.clear();
        // AppActivity forwards lifecycle events to these listeners, so leftovers from an earlier
        // test would see this test's activity events.
        AldeLia.getListeners().clear();
        // Each test starts from a cold process: no tracker yet.
        Field f = MobileAppTracker.class.getDeclaredField("sInstance");
        // setAccessible lets the reflective write through whatever the field's access modifier is;
        // the static field is written with a null target.
        f.setAccessible(true);
        f.set(null, null);
        // setup() runs the activity's lifecycle to resumed. The launch intent's URL is the
        // referral_url that configureThenMeasureSession expects.
        controller = Robolectric.buildActivity(AppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("puzzlegame://open?from=ad"))).setup();
        // A fresh plugin each test, bound to the activity just built.
        tune = new PluginTune(controller.get());
    }

    @After
    public void tearDown() {
        AldeLia.getListeners().clear();
    }

    private String take() throws InterruptedException {
        // Waits up to 5 s, since callbacks may be posted to another thread; a null result means
        // nothing arrived and fails the test.
        String s = CALLS.poll(5, TimeUnit.SECONDS);
        assertNotNull("no native call", s);
        return s;
    }

    /** The ref id, then the data carrying it: one measured event. */
    private JSONObject measured() throws Exception {
        String ref = take();
        assertTrue(ref, ref.startsWith("ref "));
        JSONObject data = new JSONObject(take());
        // substring(4) drops the 4-character "ref " prefix, so "ref 12" must match a data ref_id
        // of "12".
        assertEquals(ref.substring(4), data.getString("ref_id"));
        return data;
    }

    /** Nothing was measured before this probe. */
    private void assertNothingBefore() throws Exception {
        // The queue is FIFO: any call left over from earlier would be taken first and break the
        // "ref " or ref_id checks. So the probe coming out next proves the earlier calls produced
        // nothing.
        tune.measureEventName("probe");
        assertEquals("probe", measured().getString("event"));
    }

    @Test
    public void configureThenMeasureSession() throws Exception {
        tune.configure("adv1", "key1");
        tune.measureSession();
        JSONObject data = measured();
        assertEquals("session", data.getString("event"));
        assertEquals("adv1", data.getString("advertiser_id"));
        assertEquals("key1", data.getString("conversion_key"));
        assertEquals("puzzlegame://open?from=ad", data.getString("referral_url"));
        // The open log id is the ref_id of the session just measured.
        assertEquals(data.getString("ref_id"), tune.getOpenLogId());
    }

    @Test
    public void measureEventNameAndId() throws Exception {
        tune.configure("adv", "key");
        tune.measureEventName("x");
        assertEquals("x", measured().getString("event"));
        tune.measureEventId(5);
        assertEquals(5, measured().getInt("event_id"));
        tune.measureEventForScript("{\"eventId\":7,\"eventName\":\"x\"}");
        // The script path takes a JSON string; its eventId of 7 reaches event_id.
        assertEquals(7, measured().getInt("event_id"));
    }

    @Test
    public void measureEventForScript() throws Exception {
        tune.configure("adv", "key");
        // Script keys in camelCase come out under the tracker's snake_case names. The second item
        // has no "item" and is dropped, so exactly one item is expected.
        tune.measureEventForScript("{\"eventName\":\"buy\",\"refId\":\"r1\",\"revenue\":\"9.5\","
                + "\"currencyCode\":\"JPY\",\"receipt\":\"rc\",\"receiptSignature\":\"sig\",\"contentId\":\"c1\","
                + "\"contentType\":\"gem\",\"searchString\":\"s\",\"level\":3,\"quantity\":2,\"rating\":4.5,"
                + "\"attribute1\":\"a1\",\"attribute2\":\"a2\",\"attribute3\":\"a3\",\"attribute4\":\"a4\","
                + "\"attribute5\":\"a5\",\"date1\":1000,\"date2\":\"2000\",\"eventItems\":["
                + "{\"item\":\"sword\",\"unitPrice\":1.5,\"quantity\":2,\"revenue\":3,\"attribute1\":\"i1\"},"
                + "{\"unitPrice\":7}]}");
        JSONObject d = measured();
        String[][] expected = {{"event", "buy"}, {"advertiser_ref_id", "r1"}, {"revenue", "9.5"},
                {"currency_code", "JPY"}, {"receipt_data", "rc"}, {"receipt_signature", "sig"},
                {"content_id", "c1"}, {"content_type", "gem"}, {"search_string", "s"}, {"level", "3"},
                {"quantity", "2"}, {"rating", "4.5"}, {"attribute_sub1", "a1"}, {"attribute_sub2", "a2"},
                {"attribute_sub3", "a3"}, {"attribute_sub4", "a4"}, {"attribute_sub5", "a5"},
                {"date1", "1000"}, {"date2", "2000"}};
        // Every value is compared as a string, so level 3 must read back as "3" and the string
        // date2 "2000" as "2000".
        for (String[] kv : expected) assertEquals(kv[0], kv[1], d.getString(kv[0]));
        JSONArray items = d.getJSONArray("event_items");
        assertEquals(1, items.length());
        JSONObject item = items.getJSONObject(0);
        assertEquals("sword", item.getString("item"));
        assertEquals(1.5, item.getDouble("unit_price"), 0);
        assertEquals(2, item.getInt("quantity"));
        assertEquals(3.0, item.getDouble("revenue"), 0);
        assertEquals("i1", item.getString("attribute_sub1"));

        // Three bad inputs: no eventName, an item that is not an object, and text that is not
        // JSON. Each must cause no native call at all, neither a ref nor a failure.
        tune.measureEventForScript("{\"revenue\":1}");
        tune.measureEventForScript("{\"eventName\":\"bad\",\"eventItems\":[1]}");
        tune.measureEventForScript("not json");
        assertNothingBefore();
    }

    @Test
    public void preloadDataReachesTheTracker() throws Exception {
        tune.configure("adv", "key");
        // A preload holding only offerId must not put preload_offer_id on the next event.
        tune.setPreloadDataForScript("{\"offerId\":\"lost\"}");
        assertFalse(measuredProbe().has("preload_offer_id"));
        // The full preload set is then attached to the next event under preload_-prefixed keys.
        tune.setPreloadDataForScript("{\"publisherId\":\"pub\",\"offerId\":\"off\",\"publisherSub1\":\"p1\","
                + "\"advertiserSubSite\":\"site\"}");
        JSONObject d = measuredProbe();
        assertEquals("pub", d.getString("preload_publisher_id"));
        assertEquals("off", d.getString("preload_offer_id"));
        assertEquals("p1", d.getString("preload_publisher_sub_1"));
        assertEquals("site", d.getString("preload_advertiser_sub_site"));
    }

    private JSONObject measuredProbe() throws Exception {
        tune.measureEventName("probe");
        return measured();
    }

    @Test
    public void settersGoOutWithTheNextEvent() throws Exception {
        tune.configure("adv", "key");
        tune.setAge(30);
        tune.setGender(1);
        tune.setLatitude("35.5");
        tune.setLongitude("139.25");
        tune.setAltitude("12");
        tune.setCurrencyCode("USD");
        tune.setUserId("u1");
        tune.setGoogleUserId("g1");
        tune.setFacebookUserId("f1");
        tune.setTwitterUserId("t1");
        tune.setUserEmail("a@b.c");
        tune.setUserName("name");
        tune.setPhoneNumber("123");
        tune.setSiteId("site");
        tune.setTRUSTeId("tr");
        tune.setIsPayingUser(true);
        tune.setExistingUser(true);
        tune.setAllowDuplicates(true);
        tune.setAppAdTrackingEnabled(false);
        tune.setFacebookEventLogging(true, false);
        JSONObject d = measuredProbe();
        // Gender 1 reads back as "FEMALE"; below, 0 gives "MALE" and any other value, such as 7,
        // gives "UNKNOWN".
        String[][] expected = {{"age", "30"}, {"gender", "FEMALE"}, {"latitude", "35.5"},
                {"longitude", "139.25"}, {"altitude", "12"}, {"currency_code", "USD"}, {"user_id", "u1"},
                {"google_user_id", "g1"}, {"facebook_user_id", "f1"}, {"twitter_user_id", "t1"},
                {"user_email", "a@b.c"}, {"user_name", "name"}, {"phone_number", "123"}, {"site_id", "site"},
                {"truste_id", "tr"}, {"is_paying_user", "true"}, {"existing_user", "true"},
                {"allow_duplicates", "true"}, {"app_ad_tracking", "false"}, {"facebook_event_logging", "true"}};
        for (String[] kv : expected) assertEquals(kv[0], kv[1], d.getString(kv[0]));
        // getIsPayingUser reports the flag as an int, 1 or 0.
        assertEquals(1, tune.getIsPayingUser());
        tune.setIsPayingUser(false);
        assertEquals(0, tune.getIsPayingUser());
        tune.setGender(0);
        assertEquals("MALE", measuredProbe().getString("gender"));
        tune.setGender(7);
        assertEquals("UNKNOWN", measuredProbe().getString("gender"));
        assertFalse(tune.getMatId().isEmpty());
    }

    @Test
    public void deferredDeepLink() throws Exception {
        tune.configure("adv", "key");
        tune.checkForDeferredDeepLink();
        // Without a deep link set, the check reports failure through the native error callback.
        assertTrue(take().startsWith("nodeeplink "));
        tune.setDeepLink("puzzlegame://open?gift=1");
        tune.checkForDeferredDeepLink();
        // An exact match, so the link is reported with deferred false, on the GL thread.
        assertEquals("deeplink puzzlegame://open?gift=1 false", take());
        // A null error must produce no native call, which the probe then proves.
        tune.didFailWithError(null);
        assertNothingBefore();
    }

    @Test
    public void resumingAppActivityMeasuresASession() throws Exception {
        controller.pause().resume();    // not configured yet: not registered, nothing measured
        tune.configure("adv", "key");
        // Once configured, the plugin receives AppActivity's resume, and the next resume measures
        // a session.
        controller.pause().resume();
        assertEquals("session", measured().getString("event"));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void matJniUtilMeasuresAPurchase() throws Exception {
        tune.configure("adv", "key");
        // A purchase becomes a "purchase" event whose single item has quantity 1 and both
        // unit_price and revenue equal to the price, 120. It also marks the user as paying.
        MatJniUtil.measurePurchase("gem100", 120, "JPY");
        JSONObject d = measured();
        assertEquals("purchase", d.getString("event"));
        assertEquals(120.0, d.getDouble("revenue"), 0);
        assertEquals("JPY", d.getString("currency_code"));
        JSONObject item = d.getJSONArray("event_items").getJSONObject(0);
        assertEquals("gem100", item.getString("item"));
        assertEquals(120.0, item.getDouble("unit_price"), 0);
        assertEquals(1, item.getInt("quantity"));
        assertEquals(120.0, item.getDouble("revenue"), 0);
        assertEquals(1, tune.getIsPayingUser());
    }

    @Test
    public void schemeLinkReachesTheTrackerOnColdStart() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("puzzlegame://open?stage=3"));
        SchemeActivity s = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // SchemeActivity hands the link on by starting AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // This AppActivity has no intent data, so the referral_url checked below must have arrived
        // through SchemeActivity's path, even though the tracker is configured only afterwards.
        tune = new PluginTune(Robolectric.buildActivity(AppActivity.class).setup().get());
        tune.configure("adv", "key");
        assertEquals("puzzlegame://open?stage=3", measuredProbe().getString("referral_url"));
    }
}
