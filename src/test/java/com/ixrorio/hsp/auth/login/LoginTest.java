/*
 * Drives HspJniUtil's login, mapping, transfer and re-authentication calls the way the native
 * layer does, and checks what comes back through JavaNativeListener. The Native shadow replaces
 * the listener's native callbacks so each answer lands in ANSWERS, and call, google and answer
 * take entries off it in order; a request that answered twice would leave an entry that the next
 * check reads. setUp resets the HSPCore singleton, starts the game activity, initialises the core
 * and gives the device a new ANDROID_ID; newDevice is called again mid-test to act as a second
 * device. Google logins go through runGoogleScreen, which seeds AccountManager, runs
 * GoogleLoginActivity itself and then pauses and resumes the game.
 */
package com.ixrorio.hsp.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.cynebex.hsp.auth.login.OneBuildLoginService;
import com.garnevo.marveltsumtsum.GameJniUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnevo.marveltsumtsum.HspJniUtil;
import com.garnevo.marveltsumtsum.JavaNativeListener;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPCore.HSPLoginType;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.view.ViewInitializer;
import com.ixrorio.hspls.api.AuthDataManager;

import org.cocos2dx.cpp.AppActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.platform.PlatformServer;

/** The login and account calls of HspJniUtil, as the native layer calls them, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.Native.class)
public class LoginTest {

    /** What reached the native layer: 0 for success, else the failure code. */
    static final ConcurrentLinkedQueue<Integer> ANSWERS = new ConcurrentLinkedQueue<>();

    /**
     * Shadow of JavaNativeListener: success queues 0 and failure queues its code, in arrival
     * order; the handle passed in is ignored.
     */
    @Implements(JavaNativeListener.class)
    public static class Native {
        @Implementation protected void onNativeSuccess(long d) { ANSWERS.add(0); }
        @Implementation protected void onNativeFailure(long d, int code) { ANSWERS.add(code); }
    }

    /** Play services invalid (9, SERVICE_INVALID): not resolvable, so no error dialog. */
    @Implements(GooglePlayServicesUtil.class)
    public static class NoPlayServices {
        @Implementation protected static int isGooglePlayServicesAvailable(Context context) { return 9; }
        @Implementation protected static Dialog getErrorDialog(int code, Activity activity, int request,
                DialogInterface.OnCancelListener listener) { return null; }
    }

    /**
     * Controller of the game activity, kept so tests can pause and resume it after the Google
     * screen.
     */
    private ActivityController<AppActivity> game;
    private HSPCore core;

    @Before
    public void setUp() throws Exception {
        // Gets the shared server before the core is initialised.
        PlatformServer.shared();
        // Nulls the singleton so initHSPCore builds a new core for this test.
        Field f = HSPCore.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // Answers left over from an earlier test would otherwise be read as this test's.
        ANSWERS.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        HspJniUtil.initHSPCore("client", 1001, "1.0.0");
        core = HSPCore.getInstance();
        ViewInitializer.initialize(game.get());
        // A new ANDROID_ID per test, so the first guest login here does not reuse another test's
        // member.
        newDevice();
    }

    @After
    public void tearDown() {
        // Closes any login or web views left open, then runs the looper so the close work
        // completes.
        HSPUiLauncher.getInstance().closeAllView();
        idle();
    }

    private void newDevice() {
        // A random ANDROID_ID makes the next guest login count as a different device;
        // transferAccount shows this through the different member number it gets.
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Runs the main looper up to 1000 times with 5 ms pauses (about 5 s), then fails with "no
        // answer" if the condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        until(() -> ref.get() != null);
        return ref.get();
    }

    /** What the native layer got next (0: success). */
    private static int answer() throws InterruptedException {
        until(() -> !ANSWERS.isEmpty());
        // remove takes the oldest answer, so answers are read in the order they arrived.
        return ANSWERS.remove();
    }

    private static int call(Consumer<JavaNativeListener> request) throws InterruptedException {
        // The request runs on the test thread; its answer may arrive only after the looper has
        // run, which answer does.
        request.accept(new JavaNativeListener(1));
        return answer();
    }

    /** As call, through the Google login screen with the account (null: the device's). */
    private int google(Consumer<JavaNativeListener> request, String account) throws InterruptedException {
        // Order matters: the request starts the Google screen, the screen has to run to
        // completion, and only then is the answer read.
        request.accept(new JavaNativeListener(1));
        runGoogleScreen(account);
        return answer();
    }

    private static String googleAccount() {
        // A new address on each call, so each test can use an account that no earlier test has
        // used.
        return "p" + UUID.randomUUID().toString().substring(0, 8) + "@gmail.com";
    }

    /** The Google login screen starts GoogleLoginActivity; it signs in with the device's account
     * (none: keeps the current one) and ends. Returns its result code. */
    private int runGoogleScreen(String account) throws InterruptedException {
        // With an account, every Google account is removed first so it becomes the only one; with
        // null, an existing account is kept and one is added only when there is none.
        if (account != null) {
            AccountManager am = AccountManager.get(game.get());
            for (Account a : am.getAccountsByType("com.google")) {
                am.removeAccountExplicitly(a);
            }
            shadowOf(am).addAccount(new Account(account, "com.google"));
        } else if (AccountManager.get(game.get()).getAccountsByType("com.google").length == 0) {
            shadowOf(AccountManager.get(game.get())).addAccount(new Account(googleAccount(), "com.google"));
        }
        // Robolectric only records the activity the game starts; the test builds it from that
        // intent and lets it run.
        GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class, awaitGoogleScreen()).setup().get();
        // Runs the looper until the activity finishes itself, for about 5 s at most.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(5);
        }
        // The game is paused and resumed, as on return from the sign-in screen, before the answer
        // is read.
        game.pause().resume();
        return shadowOf(activity).getResultCode();
    }

    /** The Google login screen shows and starts GoogleLoginActivity. */
    private Intent awaitGoogleScreen() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            idle();
            Thread.sleep(5);
            // Null until the game has started an activity, so the loop keeps polling.
            started = shadowOf(game.get()).getNextStartedActivity();
        }
        assertEquals(GoogleLoginActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void loginGuest() throws Exception {
        // Login type 1 and no IDP session for a guest. A second guest login on the same device
        // succeeds with the same member number.
        assertEquals(0, call(HspJniUtil::loginGuest));
        assertTrue(HspJniUtil.isLogin());
        long member = HspJniUtil.getMemberNo();
        assertTrue(member > 0);
        assertNotNull(HspJniUtil.getTicket());
        assertNotEquals("", HspJniUtil.getToken());
        assertEquals(1, HspJniUtil.getLoginType());
        assertFalse(HspJniUtil.isIDPLogin());
        assertEquals(0, call(HspJniUtil::loginGuest));
        assertEquals(member, HspJniUtil.getMemberNo());
    }

    /** Signed in: a Google session; backing out of the sign-in: 16389, the screens closed. */
    @Test
    public void loginGoogle() throws Exception {
        // A Google sign-in gives login type 2, and no dialog is left showing afterwards.
        assertEquals(0, google(HspJniUtil::loginGoogle, googleAccount()));
        assertEquals(2, HspJniUtil.getLoginType());
        assertTrue(HspJniUtil.isIDPLogin() && HspJniUtil.isLogin());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        HspJniUtil.loginGoogle(new JavaNativeListener(1));
        // Only created, not resumed, so the test can press back before any sign-in happens.
        GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class, awaitGoogleScreen()).create().get();
        activity.onBackPressed();
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        game.pause().resume();
        // The cancelled result reaches the native layer as 16389 once the game has been paused and
        // resumed.
        assertEquals(16389, answer());
        assertTrue(HspJniUtil.isLoginFailure());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Play services unusable with no error dialog to show: the Google login fails with 16389. */
    @Test
    @Config(shadows = NoPlayServices.class)
    public void loginGoogleWithoutPlayServices() throws Exception {
        // Uses call, not google: no Google screen runs, and the failure is answered directly.
        assertEquals(16389, call(HspJniUtil::loginGoogle));
    }

    /** No saved login: loginAuto goes on as guest (resumeLogin fails); a saved one logs in again,
     * a Google one connecting the game's Play Games helper; Google session gone: the Google login. */
    @Test
    public void autoAndResumeLogin() throws Exception {
        // With no saved login, resumeLogin fails with 4105 while loginAuto falls back to a guest
        // login.
        AuthDataManager.saveAutoLogin(null, null);
        assertEquals(4105, call(HspJniUtil::resumeLogin));
        assertEquals(0, call(HspJniUtil::loginAuto));
        assertEquals(1, HspJniUtil.getLoginType());
        long member = HspJniUtil.getMemberNo();
        // resumeLogin restores the same member that loginAuto produced.
        assertEquals(0, call(HspJniUtil::resumeLogin));
        assertEquals(member, HspJniUtil.getMemberNo());

        assertEquals(0, google(HspJniUtil::loginGoogle, null));
        // With the game's helper signed out, loginAuto on the saved Google login must sign it in
        // again.
        GameJniUtil.getGameHelper().signOut();
        assertEquals(0, call(HspJniUtil::loginAuto));
        assertTrue(GameJniUtil.getGameHelper().isSignedIn());
        // Signing out OneBuildLoginService's helper instead makes loginAuto go through the Google
        // screen.
        OneBuildLoginService.getGameHelper().signOut();
        assertEquals(0, google(HspJniUtil::loginAuto, null));
        assertTrue(HspJniUtil.isIDPLogin());
    }

    @Test
    public void logout() throws Exception {
        assertEquals(0, call(HspJniUtil::loginGuest));
        // The token is kept so it can be written back after logout clears it locally.
        String saved = AuthDataManager.getAutoLoginTokenWithoutObject();
        HspJniUtil.logout();
        until(() -> !HspJniUtil.isLogin());
        assertEquals("", AuthDataManager.getAutoLoginTokenWithoutObject());
        // the server forgot the saved token too
        AuthDataManager.saveAutoLogin(saved, "guest");
        // Resuming with the old token fails with 65537, which differs from the 4105 returned when
        // no token is saved.
        assertEquals(65537, call(HspJniUtil::resumeLogin));
    }

    @Test
    public void mapping() throws Exception {
        String account = googleAccount();
        assertEquals(0, call(HspJniUtil::loginGuest));
        long first = HspJniUtil.getMemberNo();
        // On the first device, mapping a fresh account to the guest member succeeds and shows the
        // toast.
        assertEquals(0, google(HspJniUtil::mapping, account));
        assertEquals("Remapping Success", ShadowToast.getTextOfLatestToast());
        assertTrue(HspJniUtil.isIDPLogin());

        newDevice();
        assertEquals(0, call(HspJniUtil::loginGuest));
        long second = HspJniUtil.getMemberNo();
        // A second device's guest mapping the same account gets 1310829, and the mapping member is
        // the first device's member.
        assertEquals(1310829, google(HspJniUtil::mapping, account));
        assertEquals(first, HspJniUtil.getMappingMemberNo());
        // After mappingOverWrite, a Google login with that account yields the second member.
        assertEquals(0, google(HspJniUtil::mappingOverWrite, account));
        assertEquals(0, google(HspJniUtil::loginGoogle, null));
        assertEquals(second, HspJniUtil.getMemberNo());
    }

    @Test
    public void transferAccount() throws Exception {
        assertEquals(0, call(HspJniUtil::loginGuest));
        long member = HspJniUtil.getMemberNo();
        // The key is issued for the first device's member.
        assertEquals(0, call(HspJniUtil::requestTransferKey));
        String key = HspJniUtil.getTransferKey();
        assertNotNull(key);

        newDevice();
        assertEquals(0, call(HspJniUtil::loginGuest));
        assertNotEquals(member, HspJniUtil.getMemberNo());
        // The transfer makes the second device's session the first member, and a later guest login
        // there keeps it.
        assertEquals(0, call(l -> HspJniUtil.transferAccount(key, l)));
        assertEquals(member, HspJniUtil.getMemberNo());
        assertEquals(0, call(HspJniUtil::loginGuest));
        assertEquals(member, HspJniUtil.getMemberNo());
        // Using the same key a second time fails with 2162691.
        assertEquals(2162691, call(l -> HspJniUtil.transferAccount(key, l)));
    }

    @Test
    public void tokenUrlLogin() throws Exception {
        assertEquals(0, call(HspJniUtil::loginGuest));
        // LinkedHashMap keeps insertion order for the parameters given to getTokenUrl.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("clientId", "mine");
        params.put("accessToken", com.google.android.gms.auth.GoogleAuthUtil.getToken(game.get(), googleAccount(), "s"));
        String url = HSPUtil.getTokenUrl("google", params);
        assertTrue(url, url.contains("tokenLogin.nhn?agreeYn=N&returnType=JSON"));
        // The token must appear as snsToken, with the asserted prefix, and the name accessToken
        // must not appear in the URL.
        assertTrue(url, url.contains("clientId=mine") && url.contains("snsToken=ya29.") && !url.contains("accessToken"));
        // as GoogleLoginActivity: the token login ends the waiting Google login
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        // core.login starts a Google login that waits on the screen; passing the token URL to
        // loginByOAuthWithTokenUrl completes that waiting login.
        core.login(core.getGameActivity(), HSPOAuthProvider.GOOGLE, (r, first) -> got.set(r));
        awaitGoogleScreen();
        HSPLoginUtil.loginByOAuthWithTokenUrl(url, HSPLoginUtil.LoginType.LOGIN);
        assertTrue(await(got).isSuccess());
        assertEquals(HSPLoginType.HSP_LOGIN_TYPE_GOOGLE, core.loginType());

        // an error answer fails the waiting login with the answer in HSPLoginUtil's result
        got.set(null);
        core.login(core.getGameActivity(), HSPOAuthProvider.GOOGLE, (r, first) -> got.set(r));
        awaitGoogleScreen();
        // With a bad token, the waiting login fails with 16385, and the detail holds the server's
        // INVALID_SNS_TOKEN answer.
        params.put("accessToken", "bad");
        HSPLoginUtil.loginByOAuthWithTokenUrl(HSPUtil.getTokenUrl("google", params), HSPLoginUtil.LoginType.LOGIN);
        assertEquals(16385, await(got).getCode());
        assertTrue(got.get().getDetail(), got.get().getDetail().contains("INVALID_SNS_TOKEN"));

        // REDIRECT: the login goes on in the toast login page
        params.remove("snsToken");
        HSPLoginUtil.loginByOAuthWithTokenUrl(HSPUtil.getTokenUrl("google", params), HSPLoginUtil.LoginType.LOGIN);
        WebView page = null;
        // Polls until the latest dialog contains a WebView, then checks which page it loaded.
        for (int i = 0; i < 1000 && page == null; i++) {
            idle();
            Thread.sleep(5);
            page = ShadowDialog.getLatestDialog() == null ? null : find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("toast/login.nhn"));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null; for a view that
     * is not a ViewGroup the loop ends at once.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void reAuth() throws Exception {
        assertEquals(0, call(HspJniUtil::loginGuest));
        // A guest session has no reauth URL, while the other URL carries gameNo, the ticket and
        // the member number.
        assertNull(HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE));
        String ixrorio = HSPUtil.ixrorioUserAuthValidUrl();
        assertTrue(ixrorio, ixrorio.contains("?gameNo=1001&authTicket=" + core.getTicket() + "&memberNo=" + core.getMemberNo()));
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        HSPUtil.checkToastUserAuthValid((r, date, target) -> got.set(r));
        // For a guest session, checkToastUserAuthValid answers with this code.
        assertEquals(-2130661376, await(got).getCode());

        assertEquals(0, google(HspJniUtil::loginGoogle, null));
        // After a Google login the reauth URL exists, with a close-view nextUrl, the access token,
        // and certifReason=reauth at the end.
        String toast = HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE);
        assertTrue(toast, toast.contains("&nextUrl=hsp://closeView&access_token=") && toast.endsWith("&certifReason=reauth"));
        final AtomicReference<Boolean> target = new AtomicReference<>();
        got.set(null);
        HSPUtil.checkToastUserAuthValid((r, date, t) -> {
            target.set(t);
            got.set(r);
        });
        // The check now succeeds and passes true as the third callback argument.
        assertTrue(await(got).toString(), got.get().isSuccess());
        assertTrue(target.get());
        got.set(null);
        HSPUtil.checkIxrorioUserAuthValid((r, date, t) -> got.set(r));
        // The other auth check answers 4109 in this Google session.
        assertEquals(4109, await(got).getCode());
    }
}
