package com.ixrorio.hsp.auth;

/** An IdP's OAuth token bundle, handed to HSPLoginService.loginByOAuth / mapByOAuth. */
public class OAuthData {

    private final String mIdpId;
    private final String mIdpUserId;
    private final String mAccessToken;
    private final String mAccessTokenSecret;
    private final long mExpiresIn;
    private final String mRefreshToken;

    private OAuthData(String idpId, String idpUserId, String accessToken, String accessTokenSecret,
            long expiresIn, String refreshToken) {
        mIdpId = idpId;
        mIdpUserId = idpUserId;
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
        mExpiresIn = expiresIn;
        mRefreshToken = refreshToken;
    }

    public static OAuthData createGlobalGameGSquareOAuthData(String idpId, String idpUserId, String accessToken,
            String accessTokenSecret, long expiresIn, String refreshToken) {
        return new OAuthData(idpId, idpUserId, accessToken, accessTokenSecret, expiresIn, refreshToken);
    }

    public String getIdpId() {
        return mIdpId;
    }

    public String getIdpUserId() {
        return mIdpUserId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
