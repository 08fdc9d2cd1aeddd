/*
 * Delivers push messages to TCPushIntentService as Robolectric service starts and checks three
 * outcomes. When the screen is off it posts a notification, when the screen is on it calls the
 * game's listener, and when the "usePush" preference is false it does nothing. Each message is an
 * Intent whose extras are the key/value pairs given to receive, so a test controls every field the
 * service reads.
 */
package com.ixrorio.hsp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixrorio.hsp.util.PreferenceUtil;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A push arriving (the service started with the message): notification, game listener, or dropped. */
@RunWith(RobolectricTestRunner.class)
public class TCPushIntentServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    /**
     * Arguments come in key, value pairs; an odd count makes the last key read past the end of the
     * array.
     */
    private void receive(String... keyValues) {
        Intent message = new Intent(context, TCPushIntentService.class);
        for (int i = 0; i < keyValues.length; i += 2) {
            message.putExtra(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(TCPushIntentService.class, message).create().startCommand(0, 1);
    }

    /**
     * Takes the first ForegroundColorSpan over the whole text. Text that is not Spanned, or that
     * carries no such span, throws instead of returning a color.
     */
    private static int color(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void backgroundPushPostsOneNotificationThatOpensTheGame() {
        // A non-interactive screen counts as background, so the service posts notifications
        // instead of calling the listener.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        receive("title", "old", "body", "old");
        receive("content", "Your hearts are full", "sound", "chime.ogg", "hsp_title_color", "#FF0000",
                "hsp_body_color", "#00FF00", "hsp_bg_color", "#0000FF");

        // Two pushes leave one notification, so the second replaced the first. Its title comes out
        // as "Puzzle Game" even though that push sent no title, and its text is the "content"
        // extra.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification n = shadowOf(notifications).getNotification(0);
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        assertEquals("Puzzle Game / Your hearts are full", title + " / " + text);
        assertEquals(Color.RED, color(title));
        assertEquals(Color.GREEN, color(text));
        assertEquals(Color.BLUE, n.color);
        // The sound name loses its extension and resolves to a raw resource, so "chime.ogg"
        // becomes ".../raw/chime".
        assertTrue(n.sound.toString().endsWith("/raw/chime"));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(context.getPackageName(), opens.getComponent().getPackageName());
        assertTrue(opens.getBooleanExtra("isRunFromPush", false));
        // tapped while the game runs: the running game's intent is the push's
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        game.newIntent(opens);
        assertTrue(game.get().getIntent().getBooleanExtra("isRunFromPush", false));
    }

    @Test
    public void foregroundPushGoesToTheGameAndUsePushOffDropsIt() {
        AtomicReference<Map<String, Object>> got = new AtomicReference<>();
        HSPPushManager.getInstance().setPushNotificationListener(got::set);
        // With the default interactive screen, the push reaches the listener as a map, and a
        // missing "sound" arrives as "default".
        receive("title", "Hi", "body", "A friend sent you a heart");
        assertEquals("Hi / A friend sent you a heart / default",
                got.get().get("title") + " / " + got.get().get("body") + " / " + got.get().get("sound"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Clearing the reference first makes the null check prove that the listener was not called
        // for the second push.
        got.set(null);
        PreferenceUtil.getPreferencesWithPackageNm(context).edit().putBoolean("usePush", false).commit();
        receive("title", "Hi", "body", "again");
        assertNull(got.get());
    }
}
