/*
 * Exercises HSPUtil, HttpUtil, NetworkUtil and DeviceInfoUtil against the shared PlatformServer
 * and Robolectric's shadowed system services. Each test builds a fresh core through
 * CoreTestSupport. Tests that read a cached value (the MAC address, the network country, the SIM
 * operator) first null its static cache field by reflection, so the value is computed from the
 * shadow set just before. The MAC test also reads the file DeviceInfoUtil writes, checking that it
 * holds the address encrypted and that a later call with an empty cache reads it back.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.HSPUtil.HSPHackingToolType;
import com.ixrorio.hsp.util.AES128;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.NetworkUtil;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.platform.PlatformServer;

/** HSPUtil, HttpUtil, NetworkUtil and DeviceInfoUtil against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    /** Constants for containsStringInClass. */
    public static class Codes {
        public String first = "alpha";
        /**
         * A null field sits before the matching one, so the search for "omega" must get past a
         * null value.
         */
        public String missing = null;
        public String last = "omega";
    }

    /**
     * Wraps the asynchronous downloadImage. The callback stores both the bitmap and the result,
     * and await runs the looper until the result arrives. The bitmap reference is overwritten on
     * every call, so a failed download leaves it null.
     */
    private HSPResult download(String url, AtomicReference<Bitmap> bitmap) throws Exception {
        AtomicReference<HSPResult> result = new AtomicReference<>();
        HSPUtil.downloadImage(url, (bm, r) -> {
            bitmap.set(bm);
            result.set(r);
        });
        CoreTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void hspUtilAnswersAfterInit() throws Exception {
        PlatformServer server = CoreTestSupport.server();
        Activity activity = CoreTestSupport.freshCore();
        // Shadowed TelephonyManager values that getCarrierCode and getCarrierName read back.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("44010");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperatorName("Carrier");
        assertEquals("44010", HSPUtil.getCarrierCode());
        assertEquals("Carrier", HSPUtil.getCarrierName());
        assertEquals(java.util.Locale.getDefault().getCountry(), HSPUtil.getCountryCode());
        // 20 characters and the same on a second call.
        String udid = HSPUtil.getUniqueDeviceID();
        assertEquals(20, udid.length());
        assertEquals(udid, HSPUtil.getUniqueDeviceID());
        assertFalse(HSPUtil.isLaunchFromPush());
        // The no-argument form answers false here; the Intent form reads the IS_RUN_FROM_PUSH
        // extra.
        assertTrue(HSPUtil.isLaunchFromPush(new Intent().putExtra(HSPUtil.IS_RUN_FROM_PUSH, true)));
        assertTrue(HSPUtil.containsStringInClass(Codes.class.getName(), "omega"));
        assertFalse(HSPUtil.containsStringInClass(Codes.class.getName(), "beta"));

        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        assertTrue(download(server.baseUrl() + "image/placeholder.png", bitmap).isSuccess());
        // The image comes back no larger than 48 px on either side.
        assertTrue(bitmap.get().getWidth() <= 48 && bitmap.get().getHeight() <= 48);
        // A missing image fails in domain ICONSERVICE with code 4098 and passes a null bitmap to
        // the callback.
        HSPResult missing = download(server.baseUrl() + "image/none", bitmap);
        assertEquals("ICONSERVICE", missing.getDomain());
        assertEquals(4098, missing.getCode());
        assertNull(bitmap.get());
        assertFalse(download("not a url", bitmap).isSuccess());
    }

    @Test
    public void httpNetworkAndDeviceInfo() throws Exception {
        PlatformServer server = CoreTestSupport.server();
        Context context = CoreTestSupport.freshCore();

        // The query in the URL is kept, and the name-value pairs go out as request headers; the
        // server records header names in lower case, hence "x-game" below.
        HttpUtil.HttpResult get = HttpUtil.queryRESTUrlWithGET(server.baseUrl() + "getLaunchingInfos.json?gameNo=1",
                List.of(new BasicNameValuePair("X-Game", "puzzle")), HttpUtil.ResponseType.STRING);
        // Missing parameters make the server answer 400 with a body naming them; the status comes
        // back in the result and is not thrown.
        assertEquals(400, get.getStatusCode());
        assertTrue(String.valueOf(get.getContent()).contains("missing"));
        List<PlatformServer.Request> sent = server.requests("/getLaunchingInfos.json");
        assertEquals("puzzle", sent.get(sent.size() - 1).headers.get("x-game"));
        StringEntity json = new StringEntity("{\"gameNo\":1,\"udid\":\"u\"}", "UTF-8");
        json.setContentType("application/json");
        HttpUtil.HttpResult post = HttpUtil.queryRESTUrlWithPOST(server.baseUrl() + "bip/rta/x", json);
        assertEquals(200, post.getStatusCode());
        // DELETE is rejected with 400 but is still recorded with its method.
        assertEquals(400, HttpUtil.queryRESTUrlWithDELETE(server.baseUrl() + "log/nelo").getStatusCode());
        assertEquals("DELETE", server.requests("/log/nelo").get(server.requests("/log/nelo").size() - 1).method);

        assertTrue(NetworkUtil.isNetworkConnected());
        assertNotEquals("No Connection", NetworkUtil.getCurrentNetwork());

        // Clears the cached MAC so getMacAddress computes it; the result is six upper-case hex
        // pairs joined by colons.
        Field cache = DeviceInfoUtil.class.getDeclaredField("mMacAddress");
        cache.setAccessible(true);
        cache.set(null, null);
        String mac = DeviceInfoUtil.getMacAddress(context, true);
        assertTrue(mac.matches("[0-9A-F]{2}(:[0-9A-F]{2}){5}"));
        // The first line of the file is the address encrypted, not in plain text; decrypting it
        // with the key in the code gives the address back, compared case-insensitively.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("device_info.hsp")))) {
            String line = reader.readLine();
            assertNotEquals(mac, line);
            assertEquals(mac.toLowerCase(), AES128.decrypt("hspclient1234", line).toLowerCase());
        }
        // Cache cleared again, so this time the address is read back from the file.
        cache.set(null, null);
        assertEquals("read back from the file", mac, DeviceInfoUtil.getMacAddress(context, true));
        // The encrypted form is 20 characters long.
        assertEquals(20, DeviceInfoUtil.getEncryptMacAddress(context, true).length());
        String pushUdid = DeviceInfoUtil.getPushUdid(context);
        // 36 characters, and the same on a second call.
        assertEquals(36, pushUdid.length());
        assertEquals(pushUdid, DeviceInfoUtil.getPushUdid(context));
    }

    /** Hacking tool types are flags: each its own bit, none overlapping another. */
    @Test
    public void hackingToolTypesAreSeparateBits() {
        int seen = 0;
        // seen collects the bits found so far; a tool sharing any bit with an earlier one makes
        // seen & tool non-zero.
        for (int tool : new int[] {HSPHackingToolType.ROOTING, HSPHackingToolType.CHEATING, HSPHackingToolType.MOBIZEN,
                HSPHackingToolType.BLUESTACKS, HSPHackingToolType.AVD, HSPHackingToolType.ADB}) {
            assertEquals(1, Integer.bitCount(tool));
            assertEquals(0, seen & tool);
            seen |= tool;
        }
    }

    /** Wi-Fi on but no address to read: no MAC, so no encrypted MAC either (null, not a crash). */
    @Test
    public void encryptMacAddressWithoutMac() throws Exception {
        Context context = CoreTestSupport.freshCore();
        // Both the cache and the saved file are removed so no earlier MAC can be found, and the
        // Wi-Fi shadow then reports a null address.
        Field cache = DeviceInfoUtil.class.getDeclaredField("mMacAddress");
        cache.setAccessible(true);
        cache.set(null, null);
        context.deleteFile("device_info.hsp");
        WifiInfo noAddress = ShadowWifiInfo.newInstance();
        shadowOf(noAddress).setMacAddress(null);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(noAddress);
        assertNull(DeviceInfoUtil.getEncryptMacAddress(context, true));
    }

    /**
     * Nulls a private static cache field of NetworkUtil so the next call recomputes the value from
     * the shadowed TelephonyManager.
     */
    private static void clear(String cached) throws Exception {
        Field field = NetworkUtil.class.getDeclaredField(cached);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Not registered on a network (operator null): the mobile country falls back to ZZ. */
    @Test
    public void networkCountryWithoutNetwork() throws Exception {
        Context context = CoreTestSupport.freshCore();
        // Cache first, then a null network operator; the country is computed only after the cache
        // is cleared.
        clear("sNetworkMobileCountry");
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperator(null);
        assertEquals("ZZ", NetworkUtil.getNetworkMobileCountry());
    }

    /** No SIM (operator null): the SIM operator falls back to NoSimOp. */
    @Test
    public void simOperatorWithoutSim() throws Exception {
        Context context = CoreTestSupport.freshCore();
        // Same order: cache cleared, then the SIM operator set to null before the call.
        clear("sSimOperator");
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator(null);
        assertEquals("NoSimOp", NetworkUtil.getSimOperator());
    }
}
