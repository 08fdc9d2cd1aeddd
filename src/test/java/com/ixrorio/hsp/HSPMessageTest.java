package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.payment.HSPPaymentTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.platform.PlatformServer;

/** Push to a member, as HspJniUtil.sendPushNotification calls it (empty parameter map). */
@RunWith(RobolectricTestRunner.class)
public class HSPMessageTest {

    private static HSPResult send(long memberNo) throws InterruptedException {
        AtomicReference<HSPResult> got = new AtomicReference<>();
        HSPMessage.sendPushNotification(memberNo, "A heart for you", new LinkedHashMap<String, String>(), got::set);
        return HSPPaymentTest.await(got);
    }

    @Test
    public void pushReachesAKnownMemberOnly() throws Exception {
        PlatformServer server = PlatformServer.shared();
        HSPCore.createInstance(Robolectric.buildActivity(Activity.class).setup().get(), 1, "1.0.0", "client");
        assertTrue(HSPLaunchingService.getLaunchingInfoMap(false));
        // Another player's device logs in as a guest.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "login/guest").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write("udid=other-device".getBytes(StandardCharsets.UTF_8));
        }
        long friend = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLong("memberNo");

        assertEquals(0, send(friend).getCode());
        JSONObject sent = server.requests("/push/send").get(0).json();
        assertEquals(friend + " A heart for you", sent.getLong("memberNo") + " " + sent.getString("message"));
        assertEquals(0x1007, send(friend + 1000).getCode());
    }
}
