/*
 * Drives the game's Java bridges (GameJniUtil, LocationManagerJni, EncryptUtil, MD5Util, RHelper)
 * under Robolectric the way native code would call them. The native callback methods of
 * JavaNativeListener and LocationManagerJni are shadowed, so each callback lands as a string in
 * the shared CALLS list. setUp clears that list, resets the bridges' static activity and builds a
 * fresh AppActivity. Each test then calls a bridge, lets queued work run with settle(), and
 * compares CALLS or the Android shadows (alarms, notifications, started intents, permissions) with
 * expected values. HspJniCoreTest reuses CALLS and ShadowListener, so this string format is shared
 * by both classes.
 */
package com.garnevo.marveltsumtsum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.google.android.gms.games.Games;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameBridgeTest.ShadowListener.class, GameBridgeTest.ShadowLocation.class})
public class GameBridgeTest {

    // Synchronized because callbacks can be added from the GL thread while the test thread reads
    // the list. Tests compare whole lists in order, so an unexpected extra callback fails them.
    static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    // Records the listener id and, for failures, the code as well: new JavaNativeListener(2)
    // failing with 0 records "failure 2 0".
    @Implements(JavaNativeListener.class)
    public static class ShadowListener {
        @Implementation protected void onNativeSuccess(long d) { CALLS.add("success " + d); }
        @Implementation protected void onNativeFailure(long d, int code) { CALLS.add("failure " + d + " " + code); }
    }

    // Records with the same CALLS list. Coordinates print as doubles, so (1, 2) becomes "location
    // 1.0,2.0".
    @Implements(LocationManagerJni.class)
    public static class ShadowLocation {
        @Implementation protected static void LocationManagerOnPermissionOK() { CALLS.add("permissionOK"); }
        @Implementation protected static void LocationManagerOnPermissionNG() { CALLS.add("permissionNG"); }
        @Implementation protected static void LocationManagerOnLocationFailed() { CALLS.add("failed"); }
        @Implementation protected static void LocationManagerOnLocationChanged(double lat, double lon) { CALLS.add("location " + lat + "," + lon); }
        @Implementation protected static void LocationManagerOnProviderDisabled() { CALLS.add("disabled"); }
    }

    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        CALLS.clear();
        // The bridges keep their first activity in statics; each test starts the game afresh.
        for (Class<?> c : new Class<?>[] {GameJniUtil.class, LocationManagerJni.class}) {
            // A missing field throws NoSuchFieldException here and fails every test, so renaming
            // impl in either bridge must be mirrored here.
            java.lang.reflect.Field f = c.getDeclaredField("impl");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Built after the reset so the bridges take this instance rather than one left over from
        // an earlier test.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs what is queued on the main thread, then waits for the GL thread to catch up. */
    private void settle() throws InterruptedException {
        // Idling first runs callbacks posted to the main thread, which may post more work to the
        // GL thread.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when the GL thread runs this task. The 5 second bound turns a
        // stalled GL thread into a failure instead of a hang.
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void launcherIntentStartsAppActivityWithTheEngineFrame() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry must name AppActivity. getLaunchIntentForPackage returns
        // null when no launcher activity is declared.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        AppActivity a = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        FrameLayout content = a.findViewById(android.R.id.content);
        // The engine frame must be the first child of the content view, and the static
        // getActivity() must return the newest instance.
        assertSame(a.getFrameLayout(), content.getChildAt(0));
        assertSame(a, AppActivity.getActivity());
    }

    @Test
    public void yesNoDialog() throws Exception {
        // Each id ends the dialog a different way: 1 the positive button, 2 the negative button, 3
        // the back key, 4 removeDialog from code.
        long[] ids = {1, 2, 3, 4};
        for (long id : ids) {
            GameJniUtil.setDialogListener(new JavaNativeListener(id));
            GameJniUtil.showDialog("title", "msg");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("msg", shadowOf(d).getMessage().toString());
            if (id == 1) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (id == 2) d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            if (id == 3) d.onBackPressed();
            if (id == 4) GameJniUtil.removeDialog();
            // Settling after each dialog keeps the callbacks in loop order, which the final list
            // comparison relies on.
            settle();
            assertFalse(d.isShowing());
        }
        // Only the positive button reports success. Negative, back and removal all report failure
        // with code 0.
        assertEquals(Arrays.asList("success 1", "failure 2 0", "failure 3 0", "failure 4 0"), CALLS);
    }

    @Test
    public void localNotifications() throws Exception {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        // The delay is in seconds: 60 becomes a trigger time of now plus 60000 ms.
        GameJniUtil.registLocalNotication("come back", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent and idling the main looper delivers it. That posts a
        // notification titled with the app name and carrying the registered text.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("come back", n.extras.getString(Notification.EXTRA_TEXT));

        GameJniUtil.registLocalNotication("again", 120);
        // A second registration adds an alarm rather than replacing the first, and
        // cancelAllLocalNotication removes both.
        assertEquals(2, alarms.getScheduledAlarms().size());
        GameJniUtil.cancelAllLocalNotication();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void appAndDeviceInfo() {
        assertEquals(activity.getString(R.string.app_name), GameJniUtil.getAppDisplayName());
        // These expected values match what the test build declares: version code 1, this package
        // name and version name 1.0.
        assertEquals("1", GameJniUtil.getInsideVersion());
        assertEquals("com.garnevo.marveltsumtsum", GameJniUtil.getBundleId());
        assertEquals("1.0", GameJniUtil.getUserViewAppVersion());
        assertEquals(Build.VERSION.RELEASE, GameJniUtil.getOSVersion());
        assertFalse(GameJniUtil.getDeviceInfo().isEmpty());
        assertFalse(GameJniUtil.isTablet());
        // The second argument is seconds since the epoch, shown in the given zone: 90 gives
        // 00:01:30 on Thursday 1 January 1970. Text that is not a number gives an empty string.
        assertEquals("1970,01,01,00,01,30,Thu", GameJniUtil.getNativeDefaultLocalTime("UTC", "90"));
        assertEquals("", GameJniUtil.getNativeDefaultLocalTime("UTC", "soon"));
        // Setting the language updates both the JVM default locale and the activity's resource
        // configuration.
        GameJniUtil.setDeviceLanguageCode("ja");
        assertEquals("ja", Locale.getDefault().getLanguage());
        assertEquals("ja", activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void leavingTheGame() {
        // When nothing can handle the VIEW intent, openBrowser returns false and starts nothing.
        assertFalse(GameJniUtil.openBrowser("https://example.com/news"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, app("browser"));
        // Once a handler resolves, openBrowser starts the intent and also disables touch input in
        // the engine.
        assertTrue(GameJniUtil.openBrowser("https://example.com/news"));
        assertTrue(Cocos2dxActivity.isTouchDisabled());
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(sms, app("sms"));
        // The text travels in the sms_body extra of a SENDTO intent to sms:.
        GameJniUtil.sendSMSMessage("join me");
        assertEquals("join me", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));

        GameJniUtil.vibrate();
        // vibrate() asks the vibrator for 100 ms.
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    // Builds a minimal ResolveInfo so Robolectric's package manager reports a handler for an
    // intent. The package and class names are arbitrary.
    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "Main";
        return info;
    }

    @Test
    public void tabletBars() {
        FrameLayout frame = activity.getFrameLayout();
        // The screen is 2048x1536 and the game 640x960. Scaled to the 1536 height, the game is
        // 1024 wide, leaving 1024 px. That splits into two 512 px bars, the right one starting at
        // 512 + 1024 = 1536.
        GameJniUtil.setOutFrame(2048, 1536, 640, 960);
        assertEquals(2, frame.getChildCount());
        FrameLayout.LayoutParams right = (FrameLayout.LayoutParams) frame.getChildAt(1).getLayoutParams();
        assertEquals(512, frame.getChildAt(0).getLayoutParams().width);
        assertEquals(512, right.width);
        assertEquals(1536, right.leftMargin);
        // A second call still leaves two children, so repeat calls do not stack extra bars.
        GameJniUtil.setOutFrame(1001, 1000, 1000, 1000);
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void playGames() throws Exception {
        // Cleared before sign-in, this achievement must not appear in the unlocked list checked
        // below.
        GameJniUtil.clearAchivement("before-sign-in");
        GameJniUtil.connectWithListener(new JavaNativeListener(6));
        settle();
        // A second connect without a listener adds nothing to CALLS, so only one success is
        // expected.
        GameJniUtil.connect();
        settle();
        assertEquals(Arrays.asList("success 6"), CALLS);

        GameJniUtil.clearAchivement("first-win");
        GameJniUtil.showAchievements();
        // Achievements open as an activity for result, with the unlocked ids in
        // Games.Achievements.EXTRA_UNLOCKED.
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Games.Achievements.ACTION_SHOW, shown.getAction());
        assertEquals(Arrays.asList("first-win"), shown.getStringArrayListExtra(Games.Achievements.EXTRA_UNLOCKED));
    }

    @Test
    public void locationPermission() throws Exception {
        String[] perms = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        // With both location permissions denied, the check must return false and start a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        assertFalse(LocationManagerJni.checkLocationPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // One granted permission out of two is enough for permissionOK. Both denied gives
        // permissionNG.
        activity.onRequestPermissionsResult(1, perms, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, perms, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(Arrays.asList("permissionOK", "permissionNG"), CALLS);
    }

    @Test
    public void location() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ShadowLocationManager lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // With every provider off, updatLocation returns false and reports "failed", the first
        // expected entry.
        for (String p : new String[] {"gps", "network", "fused"}) lm.setProviderEnabled(p, false);
        assertFalse(LocationManagerJni.updatLocation());

        lm.setProviderEnabled("network", true);
        // A last-known fix 30 s old is reported at once as location 1.0,2.0.
        lm.setLastKnownLocation("network", fix(1, 2, 30000));
        assertTrue(LocationManagerJni.updatLocation());
        settle();

        // At 61 s old the last fix is not used, and the bridge waits for a live update. Only the
        // first update (3,4) is reported; the following 5,6 is not.
        lm.setLastKnownLocation("network", fix(1, 2, 61000));
        assertTrue(LocationManagerJni.updatLocation());
        lm.simulateLocation(fix(3, 4, 0));
        settle();
        lm.simulateLocation(fix(5, 6, 0));
        settle();

        lm.setLastKnownLocation("network", fix(1, 2, 61000));
        assertTrue(LocationManagerJni.updatLocation());
        // Turning the provider off while waiting reports "disabled".
        lm.setProviderEnabled("network", false);
        settle();
        assertEquals(Arrays.asList("failed", "location 1.0,2.0", "location 3.0,4.0", "disabled"), CALLS);
    }

    private static Location fix(double lat, double lon, long ageMs) {
        Location l = new Location("network");
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The timestamp is now minus ageMs, which is what the age checks in location() depend on.
        l.setTime(System.currentTimeMillis() - ageMs);
        return l;
    }

    @Test
    public void crypto() throws Exception {
        // Zero, negative and maximum int keys cover the edges of the key range. Each must give
        // lowercase hex that decrypts back to the text, including its non-ASCII part.
        for (int key : new int[] {0, -12345, Integer.MAX_VALUE}) {
            String hex = EncryptUtil.encrypt("score=100 ハート", key);
            assertTrue(hex.matches("[0-9a-f]+"));
            assertEquals("score=100 ハート", EncryptUtil.decrypt(hex, key));
        }
        byte[] data = "save data".getBytes("UTF-8");
        byte[] sealed = EncryptUtil.encryptByAESAndHash("0123456789abcdef", "salt", data);
        assertArrayEquals(data, EncryptUtil.decryptByAESAndHash("0123456789abcdef", "salt", sealed));
        // Decrypting with a different salt must throw rather than return wrong bytes. A
        // 9-character key is rejected, while the 16-character one works.
        assertThrows(Exception.class, () -> EncryptUtil.decryptByAESAndHash("0123456789abcdef", "pepper", sealed));
        assertThrows(Exception.class, () -> EncryptUtil.encryptByAESAndHash("short key", "salt", data));

        File f = File.createTempFile("md5", ".bin");
        Files.write(f.toPath(), "abc".getBytes("UTF-8"));
        // The expected value is the standard MD5 digest of "abc". digest takes a file path and
        // returns lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.digest(f.getPath()));
    }

    @Test
    public void resourceLookup() {
        assertEquals(R.string.app_name, RHelper.get("R.string.app_name"));
        // Names must carry the R. prefix; without it the lookup throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> RHelper.get("string.app_name"));
    }

    @Test
    public void deepLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("puzzlegame://open?stage=3&gift=1"));
        // The manifest must route the puzzlegame scheme to SchemeActivity.
        ResolveInfo handler = activity.getPackageManager().resolveActivity(link, 0);
        assertEquals(SchemeActivity.class.getName(), handler.activityInfo.name);
        SchemeActivity s = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // SchemeActivity stores the URI query on AppActivity, starts AppActivity and finishes
        // itself.
        assertEquals("stage=3&gift=1", AppActivity.getQuery());
        assertEquals(AppActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());

        // A link without a query resets the stored query to an empty string, replacing the earlier
        // value rather than leaving it or storing null.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("puzzlegame://open"))).setup();
        assertEquals("", AppActivity.getQuery());
    }
}
