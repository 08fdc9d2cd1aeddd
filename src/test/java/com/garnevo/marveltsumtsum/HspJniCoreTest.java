/*
 * Calls HspJniUtil as the native layer would, against PlatformServer, and checks what reaches the
 * native side. Listener results come through GameBridgeTest's ShadowListener and product tables
 * through the UpdatePaymentProduct shadow, and both append to the same CALLS list. setUp clears
 * that list, resets the HSPCore singleton and builds an AppActivity. Tests then wait on the list
 * with await(n) while editing server.data() or reading server.requests(path). Most tests begin
 * with init(), whose maintenance result takes entry 1, so their awaits count from 2.
 */
package com.garnevo.marveltsumtsum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.PaidPlay;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.platform.PlatformServer;

/** Init, maintenance, purchase, product and push calls, made as the native layer calls HspJniUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameBridgeTest.ShadowListener.class, HspJniCoreTest.ShadowProducts.class})
public class HspJniCoreTest {

    // This is the same list object as GameBridgeTest's, so both shadows write into one ordered
    // record.
    static final List<String> CALLS = GameBridgeTest.CALLS;

    @Implements(HspJniUtil.class)
    public static class ShadowProducts {
        /**
         * Five parallel arrays hold one entry per product. deepToString turns them into a single
         * string the tests compare verbatim.
         */
        @Implementation protected static void UpdatePaymentProduct(String[] a, String[] b, String[] c, String[] d, String[] e) {
            CALLS.add(Arrays.deepToString(new Object[] {a, b, c, d, e}));
        }
    }

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        CALLS.clear();
        server = PlatformServer.shared();
        set(HSPCore.class, "sInstance", null);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        PaidPlay.set(false);
    }

    // Writes a field by reflection with a null target, which works only for static fields.
    private static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Waits until the native layer got n results; returns the last. */
    private static String await(int n) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 s, idling the main looper so posted callbacks
        // run. The exact count check below also fails on extra results.
        for (int i = 0; i < 1000 && CALLS.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(CALLS.toString(), n, CALLS.size());
        return CALLS.get(n - 1);
    }

    /** The stand-in goes down for the call, then comes back. */
    private void down(Runnable call, int n) throws Exception {
        // The finally block fetches the server handle again even when the await assertion fails.
        server.stop();
        try {
            call.run();
            await(n);
        } finally {
            server = PlatformServer.shared();
        }
    }

    private void init() throws Exception {
        HspJniUtil.initHSPCore("client", 1, "1.0.0");
        HspJniUtil.isMaintenanceRequest(new JavaNativeListener(0));
        assertEquals("success 0", await(1));
    }

    @Test
    public void initHSPCoreOnceKeepingTheZone() {
        // Before any init there is no version and no init state.
        assertNull(HSPUtil.getHSPVersion());
        assertFalse(HspJniUtil.isInitState());
        HspJniUtil.initLaunchingZone("ALPHA");
        HspJniUtil.initHSPCore("c", 7, "2.0");
        HSPCore core = HSPCore.getInstance();
        // A second init keeps the first instance and its game number 7.
        HspJniUtil.initHSPCore("d", 8, "3.0");
        assertSame(core, HSPCore.getInstance());
        assertEquals(7, core.getGameNo());
        assertTrue(HspJniUtil.isInitState());
        assertNotNull(HSPUtil.getHSPVersion());
        // A zone set before init is kept, and setting a zone after init changes the live
        // configuration.
        assertEquals("ALPHA", core.getConfiguration().getLaunchingZone());
        HspJniUtil.initLaunchingZone("REAL-KR");
        assertEquals("REAL-KR", core.getConfiguration().getLaunchingZone());
    }

    @Test
    public void maintenanceRequest() throws Exception {
        set(HSPLaunchingService.class, "mLaunchingInfoMap", null);
        HspJniUtil.initHSPCore("client", 1, "1.0.0");
        // With the launching cache cleared just above, nothing is loaded yet, so isMaintenance()
        // is false.
        assertFalse(HspJniUtil.isMaintenance());
        JSONObject lnc = server.data().getJSONObject("launching");
        int n = 0;
        // Every request here succeeds, but among these states only 0x4, 0x8 and 0xa count as
        // maintenance.
        for (int state : new int[] {0x0, 0x4, 0x8, 0xa, 0x14}) {
            lnc.put("state", state);
            HspJniUtil.isMaintenanceRequest(new JavaNativeListener(state));
            assertEquals("success " + state, await(++n));
            assertEquals("state " + state, state == 0x4 || state == 0x8 || state == 0xa, HspJniUtil.isMaintenance());
        }
        // With the server stopped, the request fails with code 4098 and the cached state is
        // dropped.
        down(() -> HspJniUtil.isMaintenanceRequest(new JavaNativeListener(1)), ++n);
        assertEquals("failure 1 4098", CALLS.get(n - 1));
        assertFalse("a failed load clears the cache", HspJniUtil.isMaintenance());
    }

    @Test
    public void purchase() throws Exception {
        init();
        assertTrue(HspJniUtil.purchase("gem_5", new JavaNativeListener(1)));
        // When unpaid, purchase() still returns true, but the result is failure 524296 and no
        // purchase request reaches the server.
        assertEquals("failure 1 524296", await(2));
        assertEquals(0, server.requests("/payment/purchase").size());

        PaidPlay.set(true);
        assertTrue(HspJniUtil.purchase("gem_5", new JavaNativeListener(2)));
        assertEquals("success 2", await(3));
        assertEquals("gem_5", server.requests("/payment/purchase").get(0).json().getString("productId"));
        // Registered once and consumed: buying it again is a new purchase.
        assertTrue(HspJniUtil.purchase("gem_5", new JavaNativeListener(3)));
        assertEquals("success 3", await(4));

        set(HSPCore.class, "sInstance", null);
        // Without an HSPCore instance, purchase() returns false. The count staying at 4 after 100
        // ms shows no listener was called.
        assertFalse(HspJniUtil.purchase("gem_5", new JavaNativeListener(4)));
        Thread.sleep(100);
        assertEquals(4, CALLS.size());
        // Among these codes, isStoreErrorToTitle is true only for 524289 and 4098.
        for (int code : new int[] {524296, 524310, 524308, 524289, 4098}) {
            assertEquals(code == 524289 || code == 4098, HspJniUtil.isStoreErrorToTitle(code));
        }
    }

    @Test
    public void updatePaymentProductsData() throws Exception {
        init();
        // A price of 120.9 shows as 120 in both price arrays, so the fraction is cut off, not
        // rounded.
        server.data().getJSONArray("products").getJSONObject(0).put("price", 120.9);
        HspJniUtil.updatePaymentProductsData(new JavaNativeListener(1));
        // The product table arrives before the listener result: entry 2 is the table and entry 3
        // the success.
        assertEquals("success 1", await(3));
        assertEquals("[[gem_5, gem_30, gem_60], [Gem x5, Gem x30, Gem x60], [JPY, JPY, JPY], "
                + "[120, 600, 1200], [120, 600, 1200]]", CALLS.get(1));
        down(() -> HspJniUtil.updatePaymentProductsData(new JavaNativeListener(2)), 4);
        assertEquals("failure 2 4098", CALLS.get(3));
    }

    @Test
    public void updatePaymentProductsDataInfo() throws Exception {
        init();
        // Empty entries in the comma list are skipped, leaving gem_5 and gem_60. The second array
        // repeats the ids, and the last holds prices formatted with currency symbol and grouping.
        HspJniUtil.updatePaymentProductsDataInfo("gem_5,,gem_60,", new JavaNativeListener(1));
        assertEquals("success 1", await(3));
        assertEquals("[[gem_5, gem_60], [gem_5, gem_60], [JPY, JPY], [120, 1200], [¥120, ¥1,200]]", CALLS.get(1));
        HspJniUtil.updatePaymentProductsDataInfo("unknown,", new JavaNativeListener(2));
        // An unknown id fails with code 0 and produces no table entry, so the count grows by only
        // one.
        assertEquals("failure 2 0", await(4));
    }

    @Test
    public void sendPushNotification() throws Exception {
        init();
        HspJniUtil.loginGuest(new JavaNativeListener(1));
        assertEquals("success 1", await(2));
        // The member number comes from the guest login just made.
        long member = HspJniUtil.getMemberNo();
        HspJniUtil.sendPushNotification(member, "A heart for you", new JavaNativeListener(2));
        assertEquals("success 2", await(3));
        JSONObject sent = server.requests("/push/send").get(0).json();
        assertEquals(member + " A heart for you", sent.getLong("memberNo") + " " + sent.getString("message"));
        // A different member number fails with code 0.
        HspJniUtil.sendPushNotification(member + 1000, "A heart for you", new JavaNativeListener(3));
        assertEquals("failure 3 0", await(4));
    }
}
