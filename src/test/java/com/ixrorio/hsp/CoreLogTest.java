/*
 * Checks that HSPBip reports reach the shared PlatformServer, and that log calls are routed to
 * /log/nelo or /log/tlog according to the core's configuration. setUp builds a fresh core and
 * forces a launching fetch, which the reports need; the first test clears that info at the end and
 * expects the connected report to fail. The second test gets the configuration's Properties by
 * reflection and changes them between calls. The routing of each step shows that the settings are
 * read at call time, and the finally block resets them for later tests. Request counts are taken
 * at the start of each test because the server keeps requests across tests.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import standin.platform.PlatformServer;

/** BIP reports reach the stand-in; logs go to TLog or Nelo by log type and level. */
@RunWith(RobolectricTestRunner.class)
public class CoreLogTest {

    private PlatformServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CoreTestSupport.server();
        CoreTestSupport.freshCore();
        // Forced fetch so the reports have launching info loaded; the last step of the first test
        // shows what happens without it.
        assertTrue(HSPLaunchingService.getLaunchingInfoMap(true));
    }

    private static Properties settings() throws Exception {
        // The configuration's backing Properties, changed in place so new log settings apply
        // without rebuilding the core.
        Field f = HSPConfiguration.class.getDeclaredField("mProps");
        f.setAccessible(true);
        return (Properties) f.get(HSPCore.getInstance().getConfiguration());
    }

    private JSONObject last(String path, int count) throws Exception {
        // Waits until count requests have reached path, then pauses 200 ms so late sends can
        // arrive. Asserting the exact count afterwards catches calls that should have been
        // dropped, such as those below the threshold. Returns the body of the count-th request.
        CoreTestSupport.await(() -> mServer.requests(path).size() >= count);
        Thread.sleep(200);
        List<PlatformServer.Request> requests = mServer.requests(path);
        assertEquals(path, count, requests.size());
        return requests.get(count - 1).json();
    }

    @Test
    public void bipReportsReachTheServerAndCallBack() throws Exception {
        AtomicReference<HSPResult> connected = new AtomicReference<>();
        AtomicReference<HSPResult> meta = new AtomicReference<>();
        AtomicReference<HSPResult> inflow = new AtomicReference<>();
        Map<String, String> data = new HashMap<>();
        data.put("level", "12");
        // The three reports run asynchronously; await runs the main looper until all three
        // callbacks have fired.
        HSPBip.reportConnectedInfo(connected::set);
        HSPBip.reportGameMetaInfo("stage", data, meta::set);
        HSPBip.reportInflowStep(3, inflow::set);
        CoreTestSupport.await(() -> connected.get() != null && meta.get() != null && inflow.get() != null);
        assertTrue(connected.get().isSuccess() && meta.get().isSuccess() && inflow.get().isSuccess());
        JSONObject metaBody = mServer.requests("/bip/indicator/gameMetaInfo").get(0).json();
        assertEquals("stage", metaBody.getString("type"));
        assertEquals("12", metaBody.getJSONObject("data").getString("level"));
        assertEquals(3, mServer.requests("/bip/stability/inflowStep").get(0).json().getInt("loginStep"));

        Map<String, String> login = new HashMap<>();
        // reportGameLogData fills the map it is given: osVer is added, and paySeq only once
        // setPaySeq has set one.
        HSPBip.reportGameLogData("login", login);
        assertEquals("Android_" + Build.VERSION.RELEASE, login.get("osVer"));
        assertFalse(login.containsKey("paySeq"));
        HSPBip.setPaySeq("P-1");
        HSPBip.setPaytrPaySeq("T-1");
        Map<String, String> payment = new HashMap<>();
        HSPBip.reportGameLogData("payment", payment);
        assertEquals("P-1", payment.get("paySeq"));
        assertEquals("T-1", payment.get("paytrPaySeq"));
        // Both gameLog posts are waited for before the pay sequence is cleared for later tests.
        CoreTestSupport.await(() -> mServer.requests("/bip/indicator/gameLog").size() >= 2);
        HSPBip.setPaySeq("");

        // With the launching info map nulled, the connected report fails with code 4114.
        Field lnc = HSPLaunchingService.class.getDeclaredField("mLaunchingInfoMap");
        lnc.setAccessible(true);
        lnc.set(null, null);
        connected.set(null);
        HSPBip.reportConnectedInfo(connected::set);
        CoreTestSupport.await(() -> connected.get() != null);
        assertEquals(4114, connected.get().getCode());
    }

    @Test
    public void logsGoToNeloOrTLogByTypeAndLevel() throws Exception {
        // Baselines for the two log paths; every check below counts from them.
        int nelo = mServer.requests("/log/nelo").size();
        int tlog = mServer.requests("/log/tlog").size();
        Properties settings = settings();
        try {
            // log.type=nelo, nelo.level=ERROR, nelo.hsp.log=false
            HSPBip.reportLog("WARN", "below the threshold");
            // Not sent while nelo.hsp.log is false, even at ERROR.
            HSPBip.reportStabilityIndex("ERROR", "cat", "hsp logs off");
            // A lowercase level still passes the threshold and is sent upper-cased, as the check
            // on logLevel shows.
            HSPBip.reportLog("error", "sent");
            // Exactly one new request: the WARN log and the stability report above were both
            // dropped.
            JSONObject body = last("/log/nelo", nelo + 1);
            assertEquals("ERROR", body.getString("logLevel"));
            assertEquals("sent", body.getString("body"));

            settings.setProperty("nelo.hsp.log", "true");
            // With hsp logs on, the stability report is sent; this four-argument form also carries
            // the error code.
            HSPBip.reportStabilityIndex("info", "cat", "CODE-1", "message");
            body = last("/log/nelo", nelo + 2);
            assertEquals("INFO", body.getString("logLevel"));
            assertEquals("message", body.getString("body"));
            assertEquals("CODE-1", body.getString("errorCode"));

            // Switching log.type moves routing to /log/tlog, which has its own threshold
            // (tlog.level).
            settings.setProperty("log.type", "logncrash");
            settings.setProperty("tlog.level", "WARN");
            // INFO is below the WARN threshold, and the stability report is dropped while
            // tlog.hsp.log is false.
            HSPBip.reportLog("INFO", "below the threshold");
            HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_FATAL, "cat", "tlog hsp logs off");
            HSPBip.reportLog("WARN", "to tlog");
            body = last("/log/tlog", tlog + 1);
            assertEquals("WARN", body.getString("level"));
            assertEquals("to tlog", body.getString("message"));

            settings.setProperty("tlog.hsp.log", "true");
            // With tlog hsp logs on, reportNeloLog is also routed to tlog, and the nelo count
            // stays at two above its baseline.
            HSPBip.reportNeloLog(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_DEBUG, "deprecated");
            assertEquals("DEBUG", last("/log/tlog", tlog + 2).getString("level"));
            assertEquals(nelo + 2, mServer.requests("/log/nelo").size());
        } finally {
            // Puts back the values listed in the comment at the top of the try block, so other
            // tests see the default routing.
            settings.setProperty("log.type", "nelo");
            settings.setProperty("tlog.level", "ERROR");
            settings.setProperty("nelo.hsp.log", "false");
            settings.setProperty("tlog.hsp.log", "false");
        }
    }
}
