package com.ixrorio.hsp.auth;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

import java.util.Map;

/** Addresses of the platform's auth web pages. */
public class AuthPageUrlUtil {

    /** The JOGA agreement page: the launching data's "agreementPageUrl", or null before it is loaded. */
    public static String getAgreementPageUrl() {
        Map<String, Object> lnc = LncInfoManager.getLaunchingInfoMap();
        return lnc != null ? (String) lnc.get("agreementPageUrl") : null;
    }
}
