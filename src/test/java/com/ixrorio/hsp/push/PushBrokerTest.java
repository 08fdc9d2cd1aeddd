/*
 * Drives PushBroker's ad-push agreement calls the way the game would and checks each answer
 * against both the cached preferences and the flags the push server holds for the member. The
 * helpers post a call and pump the main looper until its callback fires. They render results as
 * space-joined strings, so one assertion covers agreement, night agreement and result code. The
 * single test is ordered: the cache is primed before login, login subscribes, and each later step
 * relies on the server state the earlier ones left.
 */
package com.ixrorio.hsp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.pridalio.android.pushsdk.PushSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.platform.PlatformServer;

/** The ad-push agreement and the push subscription, through PushBroker as the SDK reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PushBrokerTest {

    private static final PushBroker broker = PushBroker.getInstance();

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds in all. Each round idles the
     * main looper so callbacks posted there can run, and it fails with "no callback" if the
     * reference is still null.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    /**
     * With set true it calls setAdPushAgreement with ad, night and ui; otherwise it calls
     * getAdPushAgreement, which ignores ad and night. The answer reads as "agreement night code".
     */
    private static String agreement(boolean set, boolean ad, boolean night, boolean ui) throws Exception {
        AtomicReference<String> got = new AtomicReference<>();
        HSPMessage.HSPAlertAdPushAgreementCB cb = (a, n, r) -> got.set(a + " " + n + " " + r.getCode());
        if (set) {
            broker.setAdPushAgreement(ad, night, ui, cb);
        } else {
            broker.getAdPushAgreement(cb);
        }
        // When ui is true the broker shows a confirmation dialog first. The loop waits for it, the
        // callback must not have fired yet, and pressing the positive button lets the call go on.
        if (ui) {
            for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(got.get());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return await(got);
    }

    /**
     * Writes the two ad-push choices into the package preferences, the values the broker answers
     * from while it has no push app key.
     */
    private static void cache(boolean ad, boolean night) {
        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, ad);
        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, night);
    }

    /** The push server's flags of this member, under the launching info's app key. */
    private static String server() throws Exception {
        AtomicReference<Map<?, ?>> got = new AtomicReference<>();
        PushSdk.query(LncInfoManager.getToastCloudPushAppKey(), String.valueOf(HSPCore.getInstance().getMemberNo()),
                (code, result) -> got.set(result), null);
        // The map keys are read in a fixed order, so "true false false" means notification agreed,
        // ad declined and night ad declined.
        Map<?, ?> flags = await(got);
        return flags.get("isNotificationAgreement") + " " + flags.get("isAdAgreement") + " " + flags.get("isNightAdAgreement");
    }

    @Test
    public void agreementAndSubscription() throws Exception {
        PlatformServer.shared();
        HSPCore core = HSPCore.createInstance(Robolectric.buildActivity(Activity.class).setup().get(), 1, "1.0.0", "client");
        // As before any subscription in this process: no push app key yet.
        Field key = TCPushGCMRegister.class.getDeclaredField("TCPUSH_APP_KEY");
        key.setAccessible(true);
        key.set(null, null);
        cache(true, true);
        // Without an app key the get call answers the cached true/true, but with code 5 rather
        // than 0.
        assertEquals("true true 5", agreement(false, false, false, false));

        // A login subscribes with the cached choices.
        AtomicReference<HSPResult> login = new AtomicReference<>();
        core.login(core.getGameActivity(), HSPOAuthProvider.GUEST, (r, first) -> login.set(r));
        assertEquals(0, await(login).getCode());
        assertEquals("true true true", server());

        cache(false, false);
        // Once subscribed, the get call answers the server's true/true rather than the cache's
        // false/false. The next assertion shows it also wrote those values back into the cache.
        assertEquals("true true 0", agreement(false, false, false, false));
        assertEquals(true, PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));

        // Asking for night ads without ad consent is answered false/false with code 4099, and the
        // server keeps night off as well.
        assertEquals("false false 4099", agreement(true, false, true, false));
        assertEquals("true false false", server());
        assertEquals("true true 0", agreement(true, true, true, true));

        // Unsubscribing clears only the notification flag; the ad flags keep the values set just
        // before.
        broker.requestUnsubscription(core.getGameActivity());
        assertEquals("false true true", server());
    }
}
