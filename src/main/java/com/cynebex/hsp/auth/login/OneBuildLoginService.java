package com.cynebex.hsp.auth.login;

import com.google.example.games.basegameutils.GameHelper;
import com.ixrorio.hsp.ui.ResourceUtil;

/** The Google side of the one-build login: the sign-in helper and where the Google login stands. */
public class OneBuildLoginService {

    public enum GGLoginResultType {
        INIT(0),
        NOT_GOOGLE_SIGN(1);

        private final int mValue;

        GGLoginResultType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private static volatile GGLoginResultType sLoginResultType = GGLoginResultType.INIT;
    private static GameHelper sGameHelper;
    private static volatile GameHelper.GameHelperListener sSignInListener;

    public static void setGGLoginResultType(GGLoginResultType type) {
        sLoginResultType = type;
    }

    public static GGLoginResultType getLoginResultType() {
        return sLoginResultType;
    }

    /** The Google sign-in helper of the login screens (made on first use over the game activity);
     * its sign-in outcome goes to the listener set by setSignInListener. */
    public static synchronized GameHelper getGameHelper() {
        if (sGameHelper == null) {
            sGameHelper = new GameHelper(ResourceUtil.getActivity(), GameHelper.CLIENT_GAMES);
            sGameHelper.setup(new GameHelper.GameHelperListener() {
                @Override
                public void onSignInFailed() {
                    if (sSignInListener != null) sSignInListener.onSignInFailed();
                }

                @Override
                public void onSignInSucceeded() {
                    if (sSignInListener != null) sSignInListener.onSignInSucceeded();
                }
            });
        }
        return sGameHelper;
    }

    static void setSignInListener(GameHelper.GameHelperListener listener) {
        sSignInListener = listener;
    }

    /** Signs out of Google and resets the Google login state. */
    public static void googleLogout() {
        getGameHelper().signOut();
        setGGLoginResultType(GGLoginResultType.INIT);
    }
}
