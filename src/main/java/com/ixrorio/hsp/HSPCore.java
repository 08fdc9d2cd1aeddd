/*
 * Holds the SDK's single process-wide instance and the session it keeps: member number, id,
 * ticket, access token, login type and state, all written by setSession. Login, logout and
 * transfer-key calls do their work on HSPThreadPoolManager, most of them after loading the
 * launching data, and post their callback to the UI thread. The Google paths open the Google login
 * screen and wait on HSPSilosService for its outcome instead of returning directly. finishLogin
 * marks a failed login unavailable and subscribes a successful one to push.
 */
package com.ixrorio.hsp;

import android.app.Activity;

import com.cynebex.hsp.auth.login.OneBuildLoginService;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hspls.api.AuthDataManager;

import org.json.JSONObject;

/** The platform SDK's entry point: one instance per process, made by createInstance. */
public class HSPCore {

    private static final String TAG = "HSPCore";
    /**
     * Error domain of every result this class builds itself.
     */
    private static final String LOGIN_DOMAIN = "LOGINSERVICE";
    /** The Google login screen (registered by ViewInitializer). */
    public static final String GOOGLE_LOGIN_VIEW = "auth.google.login";

    /**
     * Set once by createInstance; getInstance returns null until then.
     */
    private static HSPCore sInstance;

    /** The login type of the session; native code receives the ordinal. */
    public enum HSPLoginType {
        /**
         * Keep this order, because the ordinals are what native code sees: NONE 0, GUEST 1, GOOGLE
         * 2.
         */
        HSP_LOGIN_TYPE_NONE,
        HSP_LOGIN_TYPE_GUEST,
        HSP_LOGIN_TYPE_GOOGLE
    }

    public interface HSPLoginCB {
        void onLogin(HSPResult result, boolean isFirst);
    }

    public interface HSPLogoutCB {
        void onLogout(HSPResult result);
    }

    public interface HSPReMappingAndMemberNoCB {
        void onIdpIDMap(HSPResult result, long memberNo);
    }

    public interface HSPTransferkeyCB {
        void onTransferkeyResult(HSPResult result, String transferkey);
    }

    private final Activity mGameActivity;
    private final int mGameNo;
    private final String mGameVersion;
    private final String mClientId;
    private final HSPConfiguration mConfiguration;
    /**
     * Created lazily by the synchronized getServiceProperties.
     */
    private HSPServiceProperties mServiceProperties;
    /**
     * The session fields are volatile because pool threads write them and the UI thread and
     * callbacks read them.
     */
    private volatile HSPState mState = HSPState.HSP_STATE_INIT;
    private volatile HSPLoginType mLoginType = HSPLoginType.HSP_LOGIN_TYPE_NONE;
    private volatile long mMemberNo;
    private volatile String mMemberId = "";
    private volatile String mTicket;
    private volatile String mAccessToken;
    /**
     * The isNew flag of the last session answer; finishLogin passes it on only for a successful
     * login.
     */
    private volatile boolean mIsFirst;

    private HSPCore(Activity activity, int gameNo, String clientVersion, String clientId) {
        mGameActivity = activity;
        mGameNo = gameNo;
        mGameVersion = clientVersion;
        mClientId = clientId;
        // Registers the activity with ResourceUtil, whose activity OneBuildLoginService later uses
        // to build its GameHelper.
        ResourceUtil.initialize(activity);
        mConfiguration = HSPConfiguration.getInstance(activity);
    }

    public static HSPCore getInstance() {
        return sInstance;
    }

    /** Creates the SDK once; later calls return the existing instance. */
    public static synchronized HSPCore createInstance(Activity activity, int gameNo, String clientVersion, String clientId) {
        // Later calls keep the first activity, game number and ids, even when they pass different
        // ones.
        if (sInstance == null) {
            Log.i(TAG, "createInstance gameNo=" + gameNo + " version=" + clientVersion);
            sInstance = new HSPCore(activity, gameNo, clientVersion, clientId);
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public int getGameNo() {
        return mGameNo;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public HSPConfiguration getConfiguration() {
        return mConfiguration;
    }

    public synchronized HSPServiceProperties getServiceProperties() {
        if (mServiceProperties == null) {
            mServiceProperties = new HSPServiceProperties();
        }
        return mServiceProperties;
    }

    public HSPState getState() {
        return mState;
    }

    public HSPLoginType loginType() {
        return mLoginType;
    }

    public long getMemberNo() {
        return mMemberNo;
    }

    public String getMemberID() {
        return mMemberId;
    }

    public String getTicket() {
        return mTicket;
    }

    public String getOAuthAccessToken() {
        return mAccessToken;
    }

    /** Login with the saved credentials, no UI: 4105 without one, 73735 when it is a Google login
     * and the Google session is gone. Loads the launching data first. */
    public void login(Activity activity, boolean showUi, final HSPLoginCB callback) {
        // Runs on a pool thread because loading the launching data and the auto-login request
        // block.
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HSPResult result = loadLaunching();
                String token = AuthDataManager.getAutoLoginTokenWithoutObject();
                // Checks run in order: a launching failure keeps 4098, then an empty token gives
                // 4105, then a Google token while the helper is signed out gives 73735, and only
                // after that is the token sent.
                if (!result.isSuccess()) {
                    Log.e(TAG, "auto login: no launching data");
                } else if (token.isEmpty()) {
                    result = HSPResult.getResult(LOGIN_DOMAIN, 4105, "no saved login");
                } else if (HSPOAuthProvider.GOOGLE.getName().equals(AuthDataManager.getAutoLoginIdp())
                        && !OneBuildLoginService.getGameHelper().isSignedIn()) {
                    result = HSPResult.getResult(LOGIN_DOMAIN, 73735, "the Google session is gone");
                } else {
                    result = HSPLoginService.loginByAutoLoginToken(token);
                }
                finishLogin(result, callback);
            }
        });
    }

    /** Login through an IdP (GOOGLE shows the login screen, GUEST logs in by this device). */
    public void login(Activity activity, final HSPOAuthProvider provider, final HSPLoginCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HSPResult result = loadLaunching();
                // Google returns at this point; finishLogin runs later, from the login screen's
                // outcome, not on this thread.
                if (result.isSuccess() && provider == HSPOAuthProvider.GOOGLE) {
                    launchGoogleLoginView(HSPLoginUtil.LoginType.LOGIN, "N", new HSPLoginCB() {
                        @Override
                        public void onLogin(HSPResult result, boolean isFirst) {
                            finishLogin(result, callback);
                        }
                    });
                    return;
                }
                if (result.isSuccess()) {
                    // Only GUEST logs in directly here; any other provider gets 4099.
                    result = provider == HSPOAuthProvider.GUEST ? HSPLoginService.loginAsGuest()
                            : HSPResult.getResult(LOGIN_DOMAIN, 4099, "unsupported provider " + provider);
                }
                finishLogin(result, callback);
            }
        });
    }

    public void logout(final HSPLogoutCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // The server's logout result is what the caller gets, but the local session is
                // cleared whatever it is.
                final HSPResult result = HSPLoginService.logout();
                // Must come before setSession(null), which resets mLoginType to NONE and would
                // skip the Google sign-out.
                if (mLoginType == HSPLoginType.HSP_LOGIN_TYPE_GOOGLE) {
                    OneBuildLoginService.googleLogout();
                }
                setSession(null);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLogout(result);
                    }
                });
            }
        });
    }

    /** Maps the current member to the IdP (through the Google login screen); overwrite takes the
     * IdP over from another member. Calls back on the UI thread; on 1310829 with that member. */
    public void requestMappingToAccount(HSPMappingType type, boolean overwrite, final HSPReMappingAndMemberNoCB callback) {
        HSPLoginCB onResult = new HSPLoginCB() {
            @Override
            public void onLogin(final HSPResult result, boolean isFirst) {
                // On success the member number is this session's. On failure the login service
                // supplies the member the IdP is already mapped to, which is the number the
                // 1310829 case reports.
                final long memberNo = result.isSuccess() ? mMemberNo : HSPLoginService.getMappedMemberNo();
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onIdpIDMap(result, memberNo);
                    }
                });
            }
        };
        // Needs an online session (else 4109) and the GOOGLE type (else 4099); these errors reach
        // the callback without showing a screen.
        if (mState != HSPState.HSP_STATE_ONLINE) {
            onResult.onLogin(HSPResult.getResult(LOGIN_DOMAIN, 4109, "not logged in"), false);
        } else if (type != HSPMappingType.GOOGLE) {
            onResult.onLogin(HSPResult.getResult(LOGIN_DOMAIN, 4099, "unsupported mapping type " + type), false);
        } else {
            // overwrite true passes "Y", which ToastLoginView turns into an overwrite mapping.
            launchGoogleLoginView(HSPLoginUtil.LoginType.MAPPING, overwrite ? "Y" : "N", onResult);
        }
    }

    public void getTransferkey(final HSPTransferkeyCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // The key is null when there is no answer or the answer has no transferKey.
                JSONObject answer = HSPLoginService.requestTransferKey();
                callTransferkeyCB(callback, HSPLoginService.resultOf(answer),
                        answer != null ? answer.optString("transferKey", null) : null);
            }
        });
    }

    /** Takes over the member of the key on this device; 2162691: unknown or used key. */
    public void transferAccount(final HSPTransferkeyCB callback, final String transferkey) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HSPResult result = loadLaunching();
                if (result.isSuccess()) {
                    result = HSPLoginService.transferAccount(transferkey);
                }
                // The callback gets back the key it was given, not one from the server.
                callTransferkeyCB(callback, result, transferkey);
            }
        });
    }

    /** Takes a login server's session answer (null: logged out); called by the login service. */
    public void setSession(JSONObject session) {
        // null clears the saved auto-login and every session field and puts the state back to
        // INIT.
        if (session == null) {
            AuthDataManager.saveAutoLogin(null, null);
            mMemberNo = 0L;
            mMemberId = "";
            mTicket = null;
            mAccessToken = null;
            mLoginType = HSPLoginType.HSP_LOGIN_TYPE_NONE;
            mState = HSPState.HSP_STATE_INIT;
            return;
        }
        // A session answer without an idp counts as a guest login.
        String idp = session.optString("idp", HSPOAuthProvider.GUEST.getName());
        mMemberNo = session.optLong("memberNo");
        mMemberId = session.optString("memberId");
        mTicket = session.optString("ticket");
        mAccessToken = session.optString("accessToken", null);
        mIsFirst = session.optBoolean("isNew");
        // Any idp other than Google's name maps to GUEST.
        mLoginType = HSPOAuthProvider.GOOGLE.getName().equals(idp) ? HSPLoginType.HSP_LOGIN_TYPE_GOOGLE
                : HSPLoginType.HSP_LOGIN_TYPE_GUEST;
        // Saved for the no-UI login, which reads the token and idp back through AuthDataManager.
        AuthDataManager.saveAutoLogin(session.optString("autoLoginToken"), idp);
        PreferenceUtil.savePreferenceWithPackg("last.login.oauthprovider", idp);
        // Written last, so a thread that reads ONLINE from this volatile field also sees the
        // fields written above.
        mState = HSPState.HSP_STATE_ONLINE;
    }

    private HSPResult loadLaunching() {
        // Any failure to load the launching data becomes 4098.
        return HSPLaunchingService.getLaunchingInfoMap(false) ? HSPResult.getSuccessResult(LOGIN_DOMAIN)
                : HSPResult.getResult(LOGIN_DOMAIN, 4098, "cannot load the launching data");
    }

    /** Shows the Google login screen; its outcome (through HSPSilosService) closes the screens. */
    private void launchGoogleLoginView(HSPLoginUtil.LoginType type, String overwriteYN, final HSPLoginCB onResult) {
        final HSPUiUri uri = HSPUiFactory.getUiUri(GOOGLE_LOGIN_VIEW);
        // Passes the login type's number and the overwrite flag, which ToastLoginView reads back
        // from the uri.
        uri.setParameter(HSPLoginUtil.LOGIN_TYPE_PARAM, String.valueOf(type.getValue()));
        uri.setParameter("mappingOverwriteYN", overwriteYN);
        // The waiter is registered before the launch is posted, so the outcome cannot arrive
        // before it is in place.
        HSPSilosService.waitForLoginResult(new HSPLoginCB() {
            @Override
            public void onLogin(final HSPResult result, boolean isFirst) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes every open view and progress dialog before the caller hears the
                        // result.
                        HSPUiLauncher.getInstance().closeAllView();
                        DialogManager.closeAllProgressDialog();
                        // mIsFirst is read when the outcome arrives, so it reflects the session
                        // answer setSession took last.
                        onResult.onLogin(result, mIsFirst);
                    }
                });
            }
        });
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HSPUiLauncher.getInstance().launch(uri);
            }
        });
    }

    /**
     * A failure sets the state to UNAVAILABLE; a success keeps the state setSession left and
     * requests the push subscription.
     */
    private void finishLogin(final HSPResult result, final HSPLoginCB callback) {
        if (!result.isSuccess()) {
            mState = HSPState.HSP_STATE_UNAVAILABLE;
        } else {
            HSPPushManager.getInstance().requestSubscription(mGameActivity);
        }
        Log.i(TAG, "login result " + result + " state=" + mState);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFirst is true only when the login succeeded and the last session answer had
                // isNew set.
                callback.onLogin(result, result.isSuccess() && mIsFirst);
            }
        });
    }

    /**
     * Shared by getTransferkey and transferAccount so both report on the UI thread.
     */
    private static void callTransferkeyCB(final HSPTransferkeyCB callback, final HSPResult result, final String key) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onTransferkeyResult(result, key);
            }
        });
    }
}
