/*
 * Holds one IdP entry of the launching data: its id, client id and secret, with each null replaced
 * by an empty string so the getters never return null.
 */
package com.ixrorio.hsp.auth.lnc;

/** One IdP entry of the launching data. */
public class LncIdpInfo {

    private final String mId;
    private final String mClientId;
    private final String mSecret;

    public LncIdpInfo(String id, String clientId, String secret) {
        mId = id != null ? id : "";
        mClientId = clientId != null ? clientId : "";
        mSecret = secret != null ? secret : "";
    }

    public String getId() {
        return mId;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getSecret() {
        return mSecret;
    }
}
