/*
 * Holds one process-wide flag, kept volatile for reads from any thread, telling whether a login is
 * in progress; the single instance is created when the class loads.
 */
package com.ixrorio.hsp.auth.login;

/** Whether a login is in progress. */
public class LoginService {

    private static final LoginService sInstance = new LoginService();

    private volatile boolean mIsLoginProcessing = false;

    public static LoginService getLoginService() {
        return sInstance;
    }

    public void setIsLoginProcessing(boolean processing) {
        mIsLoginProcessing = processing;
    }

    public boolean isLoginProcessing() {
        return mIsLoginProcessing;
    }
}
