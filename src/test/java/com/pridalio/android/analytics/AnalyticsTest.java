/*
 * Drives the analytics SDK through its entry points (AnalyticsJniUtil, PromotionManager,
 * ToastPromotionManager) under Robolectric, and checks what reaches the PlatformServer's endpoints
 * and what ends up attached on screen. Each test gets a fresh AppActivity but the same shared
 * server. init() runs the start-up path and stops the polling thread that start-up spawns, so each
 * test then decides when promotions are fetched through loadPromotions and stopPolling. Background
 * work is waited on with await, which runs the main looper between short sleeps. The listener
 * turns callbacks into strings in events.
 */
package com.pridalio.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garnevo.marveltsumtsum.AnalyticsJniUtil;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.DeviceInfoUtil;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.exception.CampaignException;
import com.pridalio.android.analytics.promotion.PromotionManager;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;
import com.pridalio.android.analytics.toastpromotion.ToastPromotionManager;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.platform.PlatformServer;

/** The analytics SDK, from its entry points, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The one shared server keeps its requests across tests, so tests count requests before an
     * action and compare with that count, not with absolute numbers.
     */
    PlatformServer server;
    AppActivity activity;
    /**
     * Filled by listener; tests check whether an entry is present, not the order of entries.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Each callback appends its prefix and arguments; for example
     * onCampaignVisibilityChanged("101", true) adds "visible 101 true".
     */
    final GameAnalytics.CampaignListener listener = new GameAnalytics.CampaignListener() {
        public void onCampaignLoadSuccess(String name) { events.add("load " + name); }
        // Only the campaign name is recorded; the exception is dropped.
        public void onCampaignLoadFail(String name, CampaignException e) { events.add("fail " + name); }
        public void onCampaignVisibilityChanged(String name, boolean visible) { events.add("visible " + name + " " + visible); }
        public void onCampaignClick(String url) { events.add("click " + url); }
        public void onMissionComplete(List<String> missions) { events.add("missions " + missions); }
        public void onPromotionVisibilityChanged(boolean visible) { events.add("page " + visible); }
    };

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.shared();
        // setup() drives the activity to resumed and visible, so promotion views can be attached
        // to it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Checks the condition up to 500 times with 20 ms sleeps, about ten seconds, and idles the
     * main looper each round. The final idle and assert fail the test if the condition is still
     * false.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // Runs whatever has been posted to the main looper so far, so work handed to the UI
            // thread can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop, so main-thread work queued during the last sleep is done
        // before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    /**
     * Searches every live thread for the name and returns the first match in map order, or null if
     * none matches.
     */
    static Thread alive(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name) && t.isAlive()) return t;
        }
        return null;
    }

    static Thread pollingThread() {
        return alive("PromotionPollingThread");
    }

    /** The polling thread waits for a wakeup (not for, say, the SQLite thread). */
    static boolean pollingWaits() {
        Thread t = pollingThread();
        // Only WAITING counts; a timed wait or a running thread gives false.
        if (t == null || t.getState() != Thread.State.WAITING) return false;
        // The first frame outside java.* is the SDK method that is blocked, and it must be named
        // polling, so a wait reached from any other method does not count.
        for (StackTraceElement e : t.getStackTrace()) {
            if (!e.getClassName().startsWith("java.")) return e.getMethodName().equals("polling");
        }
        return false;
    }

    /** The logs of that type that reached the collector with that field value. */
    List<JSONObject> logs(String type, String key, Object value) {
        // Compares string forms, so the int 42 matches a logged 42, and "4" matches promoId 4. A
        // missing key gives "" and fails the match.
        List<JSONObject> found = new ArrayList<>();
        for (PlatformServer.Request r : server.requests("/analytics/log")) {
            JSONObject log = r.json();
            if (type.equals(log.optString("logType")) && String.valueOf(value).equals(log.optString(key))) found.add(log);
        }
        return found;
    }

    /** The native layer's start: init, the ad id collected, then a new user starts polling (stopped here). */
    void init() throws Exception {
        // With the saved campaign_userId removed, user1 counts as a new user below even when an
        // earlier test already set it.
        Settings.getInstance().removeObjectForKey("campaign_userId");
        AnalyticsJniUtil.initAnalytics("h1", "a1", "ha1");
        // Waits for the AdvertisingId thread to end, so the ad id is collected before the user id
        // is set.
        await(() -> alive("AdvertisingId") == null);
        // Counting first means only a list request made after setUserId ends the wait.
        int before = server.requests("/promotion/list").size();
        assertTrue(AnalyticsJniUtil.setUserId("user1"));
        await(() -> server.requests("/promotion/list").size() > before);
        stopPolling();
    }

    /**
     * Returns at once if no polling thread is alive. Otherwise it waits until the thread is parked
     * in polling. stop() is followed by a wakeup so the parked thread resumes and leaves, and the
     * last await waits until it is gone.
     */
    void stopPolling() throws Exception {
        if (pollingThread() == null) return;
        await(AnalyticsTest::pollingWaits);
        PromotionManager.getInstance().stop();
        PromotionManager.getInstance().wakeupPollingThread();
        await(() -> pollingThread() == null);
    }

    /**
     * Waits both for a new list request and for the thread to park again, so the response has been
     * handled before tests read the cache.
     */
    void loadPromotions() throws Exception {
        int before = server.requests("/promotion/list").size();
        PromotionManager.getInstance().start();
        await(() -> server.requests("/promotion/list").size() > before && pollingWaits());
    }

    /**
     * A hidden promotion may keep its view in the cache, so being shown also needs the view to
     * have a parent.
     */
    boolean shown(String campaign) {
        ViewGroup view = PromotionUICache.getInstance().getView(campaign);
        return view != null && view.getParent() != null;
    }

    @Test
    public void tracesReachTheCollectorAfterInit() throws Exception {
        // Resetting the static flag makes the SDK act as not initialized, even if an earlier test
        // in the same JVM ran init.
        ReflectionHelpers.setStaticField(Analytics.class, "sInitialized", false);
        assertFalse(AnalyticsJniUtil.setUserId("user1"));
        assertFalse(AnalyticsJniUtil.traceLevelUp(3));
        assertEquals(GameAnalytics.RESULT_NOT_INITIALIZED, AnalyticsJniUtil.tracePurchase("gem", 1f, 0f, "USD", 1));

        init();
        assertTrue(AnalyticsJniUtil.traceCustomEvent("tap", "shop", "open_shop", "button", 1.5, 2));
        // tracePurchase reports with an int, 0 here, while the other traces return booleans.
        assertEquals(0, AnalyticsJniUtil.tracePurchase("gem_100", 0.99f, 0.1f, "USD", 3));
        assertTrue(AnalyticsJniUtil.traceGetDia("dia_get", 10, 1));
        assertTrue(AnalyticsJniUtil.traceGetAsset("coin_get", 20, 2));
        assertTrue(AnalyticsJniUtil.traceUseDia("dia_use", 5, 1));
        assertTrue(AnalyticsJniUtil.traceUseAsset("coin_use", 7, 4));
        assertTrue(AnalyticsJniUtil.traceLevelUp(17));
        assertTrue(AnalyticsJniUtil.traceFriendCount(42));

        // Waits only on the last trace sent; the asserts below expect the earlier logs to be there
        // by then.
        await(() -> logs("friendCount", "friendCount", 42).size() == 1);
        // The session log pairs the third init argument (humanAuthId) with the first (humanId).
        assertEquals("h1", logs("session", "humanAuthId", "ha1").get(0).getString("humanId"));
        assertEquals("user1", logs("user", "userId", "user1").get(0).getString("userId"));
        JSONObject event = logs("event", "eventName", "open_shop").get(0);
        assertEquals(1.5, event.getDouble("value"), 0);
        assertEquals(2, event.getInt("count"));
        assertEquals("20001", event.getString("appId"));
        assertEquals(InformationUtil.getDeviceId(), event.getString("deviceId"));
        JSONObject purchase = logs("purchase", "productId", "gem_100").get(0);
        // The price was passed as the float 0.99f, which widens to about 0.99000001, hence the
        // 1e-6 tolerance.
        assertEquals(0.99, purchase.getDouble("price"), 1e-6);
        assertEquals("USD", purchase.getString("currency"));
        assertEquals(3, purchase.getInt("count"));
        // itemType is the last argument of traceGetDia and traceGetAsset: 1 and 2 here.
        assertEquals(1, logs("moneyAcquisition", "itemId", "dia_get").get(0).getInt("itemType"));
        assertEquals(2, logs("moneyAcquisition", "itemId", "coin_get").get(0).getInt("itemType"));
        assertEquals(1, logs("moneyConsumption", "itemId", "dia_use").get(0).getInt("itemType"));
        assertEquals(7.0, logs("moneyConsumption", "itemId", "coin_use").get(0).getDouble("amount"), 0);
        assertEquals(1, logs("levelUp", "level", 17).size());
    }

    @Test
    public void pollingStoresPromotionsUntilStopped() throws Exception {
        init();
        int before = server.requests("/promotion/list").size();
        loadPromotions();
        assertTrue(PromotionManager.getInstance().isNetworkStable());
        assertNotNull(PromotionUICache.getInstance().getViewProperty("101"));
        assertNull(PromotionUICache.getInstance().getViewProperty("104"));
        // Index before is the first list request sent by loadPromotions, so its body carries the
        // user and device of that poll.
        JSONObject request = server.requests("/promotion/list").get(before).json();
        assertEquals("user1", request.getString("userId"));
        assertEquals("aos", request.getString("operatingSystem"));
        assertEquals(InformationUtil.getDeviceId(), request.getString("deviceId"));

        // The wakeup makes the parked thread poll once more right away; the await expects exactly
        // one extra request.
        PromotionManager.getInstance().wakeupPollingThread();
        await(() -> server.requests("/promotion/list").size() == before + 2 && pollingWaits());
        assertEquals(1700000000003L, server.requests("/promotion/list").get(before + 1).json().getLong("lastModifiedTime"));

        PromotionManager.getInstance().stop();
        PromotionManager.getInstance().wakeupPollingThread();
        await(() -> pollingThread() == null);
        // No list request follows stop(): the count stays at before + 2.
        assertEquals(before + 2, server.requests("/promotion/list").size());
        assertFalse(PromotionManager.getInstance().isNetworkStable());
    }

    @Test
    public void overlaysShowQueueAndHide() throws Exception {
        PromotionManager pm = PromotionManager.getInstance();
        // With no ad id and before init, showPromotion answers with its own code instead of
        // showing anything.
        ReflectionHelpers.setStaticField(InformationUtil.class, "sAdId", null);
        assertEquals(28678, pm.showPromotion("101", activity));
        init();
        // Clearing both the properties and the views leaves no promotion data, so the next show
        // has to wait for a poll.
        PromotionUICache.getInstance().getViewProperties().clear();
        PromotionUICache.getInstance().clearViewCache();
        pm.setOnCampaignListener(listener);

        // asked before any data came: waits, and shows when the promotions arrive
        assertEquals(28674, pm.showPromotion("101", activity, 2, 0));
        loadPromotions();
        await(() -> shown("101"));
        assertTrue(events.contains("visible 101 true"));
        // Campaign 101 reports as promoId 1 in the exec request and as campaignId 101 in the
        // exposure log; both must arrive.
        await(() -> server.requests("/promotion/exec").stream().anyMatch(r -> r.json().optInt("promoId") == 1)
                && !logs("campaignExposure", "campaignId", "101").isEmpty());

        assertEquals(28673, pm.showPromotion("101", activity));
        assertEquals(28677, pm.showPromotion("999", activity));
        // 102 is asked for while 101 is visible, so it waits. Once 101 is hidden it shows, and it
        // is gone after the looper advances 600 ms, past the 500 passed here.
        assertEquals(28674, pm.showPromotion("102", activity, 0, 500));
        assertFalse(shown("102"));

        assertEquals(0, pm.hidePromotion("101"));
        assertFalse(shown("101"));
        assertTrue(shown("102"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(shown("102"));
        // A second hide of the same campaign gets a non-zero code.
        assertEquals(28673, pm.hidePromotion("101"));
        stopPolling();

        // asked again before data came: the hidden cached view shows when the promotions arrive
        PromotionUICache.getInstance().getViewProperties().clear();
        // Only the properties are cleared this time, so the cached hidden view of 101 is the one
        // shown when the data comes back.
        assertEquals(28674, pm.showPromotion("101", activity));
        loadPromotions();
        await(() -> shown("101"));
        stopPolling();
    }

    @Test
    public void overlayClicksAndDontShowAgain() throws Exception {
        PromotionManager pm = PromotionManager.getInstance();
        init();
        loadPromotions();
        pm.setOnCampaignListener(listener);

        assertEquals(0, pm.showPromotion("101", activity));
        // Views are found by the ids the SDK gives them: 1 opens the landing page, and clicking 3
        // then 2 leaves 101 hidden and refused.
        ViewGroup popup = PromotionUICache.getInstance().getView("101");
        popup.findViewById(1).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "promotion/page/1", browser.getDataString());
        await(() -> !logs("campaignClick", "campaignId", "101").isEmpty());
        popup.findViewById(3).performClick();
        popup.findViewById(2).performClick();
        assertFalse(shown("101"));
        // The refusal code differs from the codes for unknown or already-shown campaigns.
        assertEquals(28676, pm.showPromotion("101", activity));

        assertEquals(0, pm.showPromotion("103", activity));
        View box = PromotionUICache.getInstance().getView("103").findViewById(3);
        // Three clicks on id 3 for 103 end in an INVISIBLE_FOREVER row, where one click for 101
        // gave INVISIBLE_24HR.
        box.performClick();
        box.performClick();
        box.performClick();
        assertEquals(0, pm.hidePromotion("103"));
        assertEquals(28676, pm.showPromotion("103", activity));
        // Block rows are keyed as promo id, "_promo_", user id; the entry starts with that key and
        // the block type.
        List<String> blocked = PromotionUIBuilder.getInstance().getBlockedPromotionList("1_promo_user1");
        assertTrue(blocked.toString(), blocked.stream().anyMatch(s -> s.startsWith("1_promo_user1+INVISIBLE_24HR+")));
        blocked = PromotionUIBuilder.getInstance().getBlockedPromotionList("3_promo_user1");
        assertTrue(blocked.toString(), blocked.stream().anyMatch(s -> s.startsWith("3_promo_user1+INVISIBLE_FOREVER+")));

        assertEquals(0, pm.showPromotion("102", activity));
        PromotionUICache.getInstance().getView("102").findViewById(1).performClick();
        // Campaign 102 reports its deep link to the listener, where 101 started a browser intent.
        assertTrue(events.contains("click puzzlegame://promotion/2"));
        assertEquals(0, pm.hidePromotion("102"));
        stopPolling();
    }

    /** No MAC address to be had: no address and no crash, and Wi-Fi turned on for the lookup is off again. */
    @Test
    public void noMacAddressLeavesWifiOff() {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(info);
        // Wi-Fi starts off, so the lookup with true as its second argument must leave it off
        // again.
        wifi.setWifiEnabled(false);
        assertNull(DeviceInfoUtil.getEncryptMacAddress(activity, true));
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void rewardPageOpensAndCompletesMission() throws Exception {
        ToastPromotionManager tpm = ToastPromotionManager.getInstance();
        ReflectionHelpers.setStaticField(Analytics.class, "sInitialized", false);
        assertEquals(GameAnalytics.RESULT_NOT_INITIALIZED, tpm.launchPromotionPage(activity));
        init();
        // With the user id removed after init, the page launch is refused with a code of its own.
        // Setting the id again changes the code, but the launch is still refused until toast info
        // has loaded.
        Settings.getInstance().removeObjectForKey("campaign_userId");
        assertEquals(28679, tpm.launchPromotionPage(activity));
        assertTrue(AnalyticsJniUtil.setUserId("user1"));
        assertEquals(32772, tpm.launchPromotionPage(activity));

        tpm.setOnCampaignListener(listener);
        tpm.getToastPromotionInfo(false);
        // getToastPromotionInfo downloads in the background; the button image path stays empty
        // until the file has been written.
        await(() -> !tpm.getPromotionButtonImagePath().isEmpty());
        assertTrue(new File(tpm.getPromotionButtonImagePath()).length() > 0);

        assertEquals(0, tpm.launchPromotionPage(activity));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "promotion/page/4", page.getStringExtra("promotion_page_url"));
        // The mission list arrives as "dia|5", and the rewardClick log carries promoId 4.
        await(() -> events.contains("missions [dia|5]") && !logs("rewardClick", "promoId", "4").isEmpty());
        assertTrue(events.contains("page true"));

        ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class, page).setup();
        // The content root holds the WebView first and a second child whose click ends the page.
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "promotion/page/4", shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        root.getChildAt(1).performClick();
        // Destroying the activity is what reports the page as no longer visible.
        controller.pause().stop().destroy();
        assertTrue(events.contains("page false"));
    }
}
