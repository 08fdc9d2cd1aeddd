/*
 * Checks how HSPServiceProperties and HSPLaunchingService answer from launching info fetched from
 * the shared PlatformServer. setUp clears the launching service's static info map and its
 * last-update time by reflection, and only then builds a fresh core, so each test starts with
 * nothing loaded. The first test reads properties before and after forced fetches. The second
 * follows the cache interval, the saved notice timestamp and the state dialogs. Both tests edit
 * the server's launching JSON in place and put state back to 0 in a finally block, because the
 * same server object serves every later test.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.HSPServiceProperties.HSPWebName;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.util.TimestampUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.platform.LaunchingApi;
import standin.platform.PlatformServer;

/** Service properties and the launching service (run from HspJniUtil: HspJniCoreTest). */
@RunWith(RobolectricTestRunner.class)
public class CoreLaunchingTest {

    /**
     * Activity of the core built in setUp; the notice and state dialogs are shown on it.
     */
    private Activity mActivity;
    /**
     * Shared server: data() holds the JSON that getLaunchingInfos.json answers with, and
     * requests() lists the calls it has received.
     */
    private PlatformServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CoreTestSupport.server();
        // Cleared before freshCore so launching info from an earlier test is not kept; a
        // last-update time of 0 makes any cached map count as expired.
        setLnc("mLaunchingInfoMap", null);
        setLnc("lncLastUpdated", 0L);
        mActivity = CoreTestSupport.freshCore();
    }

    /**
     * Writes a private static field by reflection; set(null, …) works only because the field is
     * static, and a wrong name fails the test with NoSuchFieldException.
     */
    private static void setLnc(String field, Object value) throws Exception {
        Field f = HSPLaunchingService.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private JSONObject lncData() throws Exception {
        // The live launching object inside the server's data; a change to it shows up in the next
        // fetch, which the state loop relies on.
        return mServer.data().getJSONObject("launching");
    }

    @Test
    public void servicePropertiesAnswerFromTheLoadedInfo() throws Exception {
        HSPServiceProperties props = HSPCore.getInstance().getServiceProperties();
        // With no fetch yet in this test, addresses, web URLs and values are all null, and the
        // state falls back to ACCESS_DENIED.
        assertNull(props.getServerAddress(HSPServerName.HSP_SERVERNAME_LOGIN));
        assertNull(props.getWebURL(HSPWebName.HSP_WEBNAME_WEBUIBASE));
        assertNull(props.getValue("toastGame"));
        assertEquals(HSPLaunchingState.HSP_LAUNCHINGSTATE_ACCESS_DENIED, props.getLaunchingState());

        // Each code is written to the server and then fetched with force=true, so the cache
        // interval cannot hide the change.
        int[] codes = {0x0, 0x1, 0x2, 0x3, 0x4, 0x8, 0xa, 0x14, 0x5b, 0x5c, 0x62, 0x63, 0x42};
        try {
            for (int code : codes) {
                lncData().put("state", code);
                assertTrue(HSPLaunchingService.getLaunchingInfoMap(true));
                // Expected state is the constant whose getCode equals the code, or ACCESS_DENIED
                // when no constant matches; the message names the code so a failing one can be
                // identified.
                HSPLaunchingState expected = HSPLaunchingState.HSP_LAUNCHINGSTATE_ACCESS_DENIED;
                for (HSPLaunchingState s : HSPLaunchingState.values()) {
                    if (s.getCode() == code) {
                        expected = s;
                    }
                }
                assertEquals("code " + code, expected, props.getLaunchingState());
            }
        } finally {
            // Runs even when an assertion fails, so later tests see state 0.
            lncData().put("state", 0);
        }
        // Info is loaded by now, so addresses are the server's base URL plus a path.
        assertEquals(mServer.baseUrl() + "login/", props.getServerAddress(HSPServerName.HSP_SERVERNAME_LOGIN));
        assertEquals(mServer.baseUrl() + "web/ui/", props.getWebURL(HSPWebName.HSP_WEBNAME_WEBUIBASE));
        assertEquals(100, props.getMaxRankingSize());
    }

    @Test
    public void launchingServiceQueriesCachesAndShowsDialogs() throws Exception {
        // Baseline count, because the shared server keeps requests from earlier tests.
        int before = mServer.requests("/getLaunchingInfos.json").size();
        // Not forced, but the map is empty after setUp, so this call still fetches.
        assertTrue(HSPLaunchingService.getLaunchingInfoMap(false));
        List<PlatformServer.Request> requests = mServer.requests("/getLaunchingInfos.json");
        PlatformServer.Request first = requests.get(requests.size() - 1);
        // Keys are compared as lists, so both the set of parameters and their order must match
        // LNC_PARAMS.
        assertEquals(List.of(LaunchingApi.LNC_PARAMS), new ArrayList<>(first.query.keySet()));
        assertEquals("1.2.0", first.query.get("gameClientVersion"));
        // Same 20-character length that HSPUtil.getUniqueDeviceID gives in CoreUtilTest.
        assertEquals(20, first.query.get("udid").length());
        String saved = TimestampUtil.loadLncNoticeTimestamp();
        // A fetch saves the info's currentTime as the notice timestamp; it is sent back later as
        // lcnt.
        assertEquals(String.valueOf(HSPLaunchingService.getLaunchingInfoMap().get("currentTime")), saved);
        HSPLaunchingService.showLaunchingNotice(mActivity);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to the stand-in server.", shadowMessage(notice));

        // Within the interval an unforced call answers from the cache: only one request has been
        // added since the baseline.
        assertTrue("within the interval: cached", HSPLaunchingService.getLaunchingInfoMap(false));
        assertEquals(before + 1, mServer.requests("/getLaunchingInfos.json").size());
        // Moves the last update 301 s back, past the cache interval, so the next unforced call
        // fetches again.
        setLnc("lncLastUpdated", System.currentTimeMillis() - 301000L);
        assertTrue("expired: asks again", HSPLaunchingService.getLaunchingInfoMap(false));
        requests = mServer.requests("/getLaunchingInfos.json");
        assertEquals(before + 2, requests.size());
        assertEquals(saved, requests.get(requests.size() - 1).query.get("lcnt"));

        // State 0 passes without a dialog: the latest dialog is still the notice shown above.
        assertTrue("state OK: no dialog", HSPLaunchingService.checkLanuchingState(mActivity));
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
        try {
            lncData().put("state", 0x8);
            // A forced fetch picks up state 0x8; it is the third request since the baseline.
            assertTrue("forced: asks again", HSPLaunchingService.getLaunchingInfoMap(true));
            assertEquals(before + 3, mServer.requests("/getLaunchingInfos.json").size());
            // For this state the check returns false and shows a dialog with the message asserted
            // below.
            assertFalse(HSPLaunchingService.checkLanuchingState(mActivity));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("The game is under maintenance. Please try again later.", shadowMessage(dialog));
        } finally {
            lncData().put("state", 0);
        }
    }

    private static String shadowMessage(AlertDialog dialog) {
        // String.valueOf turns a null message into "null" instead of throwing, so a missing
        // message fails the equality check with a readable value.
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }
}
