package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/** The platform SDK's entry point: one instance per process, made by createInstance. */
public class HSPCore {

    private static final String TAG = "HSPCore";

    private static HSPCore sInstance;

    /** The login type of the session; native code receives the ordinal. */
    public enum HSPLoginType {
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
    private HSPServiceProperties mServiceProperties;
    private volatile HSPState mState = HSPState.HSP_STATE_INIT;
    private volatile HSPLoginType mLoginType = HSPLoginType.HSP_LOGIN_TYPE_NONE;
    private volatile long mMemberNo;
    private volatile String mMemberId = "";
    private volatile String mTicket;
    private volatile String mAccessToken;

    private HSPCore(Activity activity, int gameNo, String clientVersion, String clientId) {
        mGameActivity = activity;
        mGameNo = gameNo;
        mGameVersion = clientVersion;
        mClientId = clientId;
        ResourceUtil.initialize(activity);
        mConfiguration = HSPConfiguration.getInstance(activity);
    }

    public static HSPCore getInstance() {
        return sInstance;
    }

    /** Creates the SDK once; later calls return the existing instance. */
    public static synchronized HSPCore createInstance(Activity activity, int gameNo, String clientVersion, String clientId) {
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

    /** Login with the saved credentials, no UI. */
    public void login(Activity activity, boolean showUi, HSPLoginCB callback) {
        // open: issue 6
    }

    /** Login through an IdP (GOOGLE shows the login screen, GUEST none). */
    public void login(Activity activity, HSPOAuthProvider provider, HSPLoginCB callback) {
        // open: issue 6
    }

    public void logout(HSPLogoutCB callback) {
        // open: issue 6
    }

    /** Maps the current member to the IdP; overwrite takes the IdP over from another member. */
    public void requestMappingToAccount(HSPMappingType type, boolean overwrite, HSPReMappingAndMemberNoCB callback) {
        // open: issue 6
    }

    public void getTransferkey(HSPTransferkeyCB callback) {
        // open: issue 6
    }

    public void transferAccount(HSPTransferkeyCB callback, String transferkey) {
        // open: issue 6
    }
}
