package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.PreferenceUtil;

/** Which service domain the game belongs to: the settings' service.domain (IXRORIO, TOAST or NE). */
public class HSPServiceDomain {

    public static class HSPServiceDomainPermission {

        /** Whether the domain forces Nelo BI logs: the platform's own (IXRORIO) domain does. */
        public static boolean sendNeloBi() {
            return isIxrorio();
        }
    }

    public static String getServiceDomain() {
        return HSPConfiguration.getInstance(ResourceUtil.getContext()).getServiceDomain();
    }

    public static boolean isToastGame() {
        return "TOAST".equalsIgnoreCase(getServiceDomain());
    }

    public static boolean isIxrorio() {
        return "IXRORIO".equalsIgnoreCase(getServiceDomain());
    }

    public static boolean isNeGame() {
        return "NE".equalsIgnoreCase(getServiceDomain());
    }

    /** Whether the current login's IdP is idp (the provider saved at the last login). */
    public static boolean isIdpLogin(String idp) {
        if (ResourceUtil.getContext() == null) {
            return false;
        }
        String last = PreferenceUtil.getValPreferenceWithPackg(ResourceUtil.getContext(), "last.login.oauthprovider");
        return idp != null && idp.equalsIgnoreCase(last);
    }
}
