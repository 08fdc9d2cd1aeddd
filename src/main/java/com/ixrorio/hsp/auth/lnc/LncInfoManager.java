package com.ixrorio.hsp.auth.lnc;

import java.util.Map;

/**
 * Reads the cached launching (LNC) data that HSPLaunchingService loaded. The keys of
 * getLaunchingInfos.json: state, maxRankingSize, currentTime, toastGame, serverInfo (name -> address),
 * idpInfo (idp -> {id, clientId, secret}), loginUrl ({toastLoginUrl}), idpClientId, reAuthUrl,
 * checkAuthUrl, toastCloudPushAppKey, notices, and the web URLs of HSPServiceProperties.
 */
public class LncInfoManager {

    /** The launching data, or null when it is not loaded. */
    public static Map<String, Object> getLaunchingInfoMap() {
        return HSPLaunchingService.getLaunchingInfoMap();
    }

    static Object get(String key) {
        Map<String, Object> map = getLaunchingInfoMap();
        return map != null ? map.get(key) : null;
    }

    private static long getNumber(String key, long def) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    private static String getString(String key) {
        Object value = get(key);
        return value != null ? String.valueOf(value) : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getMap(String key) {
        Object value = get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** The launching state code; -1 (no state) when nothing is loaded. */
    public static int getState() {
        return (int) getNumber("state", -1);
    }

    public static int getMaxRankingSize() {
        return (int) getNumber("maxRankingSize", 0);
    }

    /** Server addresses by name (LOGIN, SILOS, IMAGE, ...). */
    public static Map<String, Object> getServerInfoMap() {
        return getMap("serverInfo");
    }

    /** The launching server's time; 0 when unknown. */
    public static long getCurrentTime() {
        return getNumber("currentTime", 0L);
    }

    public static LncIdpInfo getIdpInfo(String idp) {
        Map<String, Object> idps = getMap("idpInfo");
        Object info = idps != null ? idps.get(idp) : null;
        if (!(info instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) info;
        return new LncIdpInfo((String) map.get("id"), (String) map.get("clientId"), (String) map.get("secret"));
    }

    /** Login web addresses ("toastLoginUrl"). */
    public static Map<String, Object> getLoginUrlMap() {
        return getMap("loginUrl");
    }

    public static String getIdpClientId() {
        String value = getString("idpClientId");
        return value != null ? value : "";
    }

    public static String getReAuthUrl() {
        String value = getString("reAuthUrl");
        return value != null ? value : "";
    }

    public static String getCheckAuthUrl() {
        return getString("checkAuthUrl");
    }

    public static String getToastCloudPushAppKey() {
        return getString("toastCloudPushAppKey");
    }

    public static boolean isToastGame() {
        return Boolean.TRUE.equals(get("toastGame"));
    }
}
