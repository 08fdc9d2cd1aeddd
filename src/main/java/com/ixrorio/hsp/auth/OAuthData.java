package com.ixrorio.hsp.auth;

/** An IdP's OAuth token bundle, handed to HSPLoginService.loginByOAuth / mapByOAuth. */
public class OAuthData {

    private final String mIdpId;
    private final String mAccessToken;
    private final String mAccessTokenSecret;

    private OAuthData(String idpId, String accessToken, String accessTokenSecret) {
        mIdpId = idpId;
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
    }

    /** idpUserId, expiresIn and refreshToken are taken as the callers pass them; the login server needs none of them. */
    public static OAuthData createGlobalGameGSquareOAuthData(String idpId, String idpUserId, String accessToken,
            String accessTokenSecret, long expiresIn, String refreshToken) {
        return new OAuthData(idpId, accessToken, accessTokenSecret);
    }

    public String getIdpId() {
        return mIdpId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }
}
