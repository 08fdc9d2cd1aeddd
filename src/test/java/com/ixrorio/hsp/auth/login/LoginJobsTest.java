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
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.cynebex.hsp.auth.login.OneBuildLoginService;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPCore.HSPLoginType;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.view.ViewInitializer;
import com.ixrorio.hspls.api.AuthDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import standin.platform.PlatformServer;

/** The login and account jobs, called as HspJniUtil calls the SDK, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private ActivityController<Activity> game;
    private HSPCore core;

    @Before
    public void setUp() throws Exception {
        PlatformServer.shared();
        Field f = HSPCore.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup();
        core = HSPCore.createInstance(game.get(), 1001, "1.0.0", "client");
        ViewInitializer.initialize(game.get());
        newDevice();
    }

    @After
    public void tearDown() {
        HSPUiLauncher.getInstance().closeAllView();
        idle();
    }

    private void newDevice() {
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    private HSPResult login(HSPOAuthProvider provider) throws InterruptedException {
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        if (provider == null) {
            core.login(core.getGameActivity(), false, (r, first) -> got.set(r));
        } else {
            core.login(core.getGameActivity(), provider, (r, first) -> got.set(r));
        }
        if (provider == HSPOAuthProvider.GOOGLE) {
            runGoogleScreen(null);
        }
        return await(got);
    }

    private static String googleAccount() {
        return "p" + UUID.randomUUID().toString().substring(0, 8) + "@gmail.com";
    }

    /** The Google login screen starts GoogleLoginActivity; it signs in with the device's account
     * (none: keeps the current one) and ends. Returns its result code. */
    private int runGoogleScreen(String account) throws InterruptedException {
        if (account != null) {
            AccountManager am = AccountManager.get(game.get());
            for (Account a : am.getAccountsByType("com.google")) {
                am.removeAccountExplicitly(a);
            }
            shadowOf(am).addAccount(new Account(account, "com.google"));
        } else if (AccountManager.get(game.get()).getAccountsByType("com.google").length == 0) {
            shadowOf(AccountManager.get(game.get())).addAccount(new Account(googleAccount(), "com.google"));
        }
        GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class, awaitGoogleScreen()).setup().get();
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(5);
        }
        game.pause().resume();
        return shadowOf(activity).getResultCode();
    }

    /** The Google login screen shows and starts GoogleLoginActivity. */
    private Intent awaitGoogleScreen() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            idle();
            Thread.sleep(5);
            started = shadowOf(game.get()).getNextStartedActivity();
        }
        assertEquals(GoogleLoginActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private HSPResult map(boolean overwrite, String account) throws InterruptedException {
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        final AtomicReference<Long> memberNo = new AtomicReference<>();
        core.requestMappingToAccount(HSPMappingType.GOOGLE, overwrite, (r, no) -> {
            // as HspJniUtil.mapping: a Toast from the callback, so it must run on the UI thread
            if (r.isSuccess()) {
                Toast.makeText(core.getGameActivity(), "Remapping Success", Toast.LENGTH_LONG).show();
            }
            memberNo.set(no);
            got.set(r);
        });
        runGoogleScreen(account);
        await(got).setDetail(String.valueOf(memberNo.get()));
        return got.get();
    }

    @Test
    public void loginGuest() throws Exception {
        HSPResult r = login(HSPOAuthProvider.GUEST);
        assertTrue(r.toString(), r.isSuccess());
        assertEquals(HSPState.HSP_STATE_ONLINE, core.getState());
        long member = core.getMemberNo();
        assertTrue(member > 0);
        assertNotNull(core.getTicket());
        assertNotNull(core.getOAuthAccessToken());
        assertEquals(HSPLoginType.HSP_LOGIN_TYPE_GUEST, core.loginType());
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        assertEquals(member, core.getMemberNo());
    }

    @Test
    public void loginGoogle() throws Exception {
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        core.login(core.getGameActivity(), HSPOAuthProvider.GOOGLE, (r, first) -> got.set(r));
        assertEquals(100, runGoogleScreen(googleAccount()));
        assertTrue(await(got).toString(), got.get().isSuccess());
        assertEquals(HSPLoginType.HSP_LOGIN_TYPE_GOOGLE, core.loginType());
        assertEquals(HSPState.HSP_STATE_ONLINE, core.getState());
        assertTrue(OneBuildLoginService.getGameHelper().isSignedIn());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginGoogleCancelled() throws Exception {
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        core.login(core.getGameActivity(), HSPOAuthProvider.GOOGLE, (r, first) -> got.set(r));
        GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class, awaitGoogleScreen()).create().get();
        activity.onBackPressed();
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        game.pause().resume();
        assertEquals(16389, await(got).getCode());
        assertEquals(HSPState.HSP_STATE_UNAVAILABLE, core.getState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoAndResumeLogin() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        long member = core.getMemberNo();
        HSPResult r = login(null);
        assertTrue(r.toString(), r.isSuccess());
        assertEquals(member, core.getMemberNo());

        AuthDataManager.saveAutoLogin(null, null);
        assertEquals(4105, login(null).getCode());
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());

        assertTrue(login(HSPOAuthProvider.GOOGLE).isSuccess());
        OneBuildLoginService.getGameHelper().signOut();
        assertEquals(73735, login(null).getCode());
        assertTrue(login(HSPOAuthProvider.GOOGLE).isSuccess());
        assertTrue(login(null).isSuccess());
        assertEquals(HSPLoginType.HSP_LOGIN_TYPE_GOOGLE, core.loginType());
    }

    @Test
    public void logout() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        String saved = AuthDataManager.getAutoLoginTokenWithoutObject();
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        core.logout(got::set);
        assertTrue(await(got).isSuccess());
        assertNotEquals(HSPState.HSP_STATE_ONLINE, core.getState());
        assertEquals("", AuthDataManager.getAutoLoginTokenWithoutObject());
        // the server forgot the saved token too
        AuthDataManager.saveAutoLogin(saved, "guest");
        assertEquals(65537, login(null).getCode());
    }

    @Test
    public void mapping() throws Exception {
        String account = googleAccount();
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        long first = core.getMemberNo();
        HSPResult r = map(false, account);
        assertTrue(r.toString(), r.isSuccess());
        assertEquals("Remapping Success", ShadowToast.getTextOfLatestToast());
        assertEquals(HSPLoginType.HSP_LOGIN_TYPE_GOOGLE, core.loginType());

        newDevice();
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        long second = core.getMemberNo();
        r = map(false, account);
        assertEquals(1310829, r.getCode());
        assertEquals(String.valueOf(first), r.getDetail());
        assertTrue(map(true, account).isSuccess());
        assertTrue(login(HSPOAuthProvider.GOOGLE).isSuccess());
        assertEquals(second, core.getMemberNo());
    }

    @Test
    public void transferAccount() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        long member = core.getMemberNo();
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        final AtomicReference<String> key = new AtomicReference<>();
        core.getTransferkey((r, k) -> {
            key.set(k);
            got.set(r);
        });
        assertTrue(await(got).isSuccess());
        assertNotNull(key.get());

        newDevice();
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        assertNotEquals(member, core.getMemberNo());
        got.set(null);
        core.transferAccount((r, k) -> got.set(r), key.get());
        assertTrue(await(got).isSuccess());
        assertEquals(member, core.getMemberNo());
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        assertEquals(member, core.getMemberNo());

        got.set(null);
        core.transferAccount((r, k) -> got.set(r), key.get());
        assertEquals(2162691, await(got).getCode());
    }

    @Test
    public void tokenUrlLogin() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("clientId", "mine");
        params.put("accessToken", com.google.android.gms.auth.GoogleAuthUtil.getToken(game.get(), googleAccount(), "s"));
        String url = HSPUtil.getTokenUrl("google", params);
        assertTrue(url, url.contains("tokenLogin.nhn?agreeYn=N&returnType=JSON"));
        assertTrue(url, url.contains("clientId=mine") && url.contains("snsToken=ya29.") && !url.contains("accessToken"));
        // as GoogleLoginActivity: the token login ends the waiting Google login
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        core.login(core.getGameActivity(), HSPOAuthProvider.GOOGLE, (r, first) -> got.set(r));
        awaitGoogleScreen();
        HSPLoginUtil.loginByOAuthWithTokenUrl(url, HSPLoginUtil.LoginType.LOGIN);
        assertTrue(await(got).isSuccess());
        assertEquals(HSPLoginType.HSP_LOGIN_TYPE_GOOGLE, core.loginType());

        // an error answer fails the waiting login with the answer in HSPLoginUtil's result
        got.set(null);
        core.login(core.getGameActivity(), HSPOAuthProvider.GOOGLE, (r, first) -> got.set(r));
        awaitGoogleScreen();
        params.put("accessToken", "bad");
        HSPLoginUtil.loginByOAuthWithTokenUrl(HSPUtil.getTokenUrl("google", params), HSPLoginUtil.LoginType.LOGIN);
        assertEquals(16385, await(got).getCode());
        assertTrue(got.get().getDetail(), got.get().getDetail().contains("INVALID_SNS_TOKEN"));

        // REDIRECT: the login goes on in the toast login page
        params.remove("snsToken");
        HSPLoginUtil.loginByOAuthWithTokenUrl(HSPUtil.getTokenUrl("google", params), HSPLoginUtil.LoginType.LOGIN);
        WebView page = null;
        for (int i = 0; i < 1000 && page == null; i++) {
            idle();
            Thread.sleep(5);
            page = ShadowDialog.getLatestDialog() == null ? null : find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("toast/login.nhn"));
    }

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
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        assertNull(HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE));
        String ixrorio = HSPUtil.ixrorioUserAuthValidUrl();
        assertTrue(ixrorio, ixrorio.contains("?gameNo=1001&authTicket=" + core.getTicket() + "&memberNo=" + core.getMemberNo()));
        final AtomicReference<HSPResult> got = new AtomicReference<>();
        HSPUtil.checkToastUserAuthValid((r, date, target) -> got.set(r));
        assertEquals(-2130661376, await(got).getCode());

        assertTrue(login(HSPOAuthProvider.GOOGLE).isSuccess());
        String toast = HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE);
        assertTrue(toast, toast.contains("&nextUrl=hsp://closeView&access_token=") && toast.endsWith("&certifReason=reauth"));
        final AtomicReference<Boolean> target = new AtomicReference<>();
        got.set(null);
        HSPUtil.checkToastUserAuthValid((r, date, t) -> {
            target.set(t);
            got.set(r);
        });
        assertTrue(await(got).toString(), got.get().isSuccess());
        assertTrue(target.get());
        got.set(null);
        HSPUtil.checkIxrorioUserAuthValid((r, date, t) -> got.set(r));
        assertEquals(4109, await(got).getCode());
    }
}
