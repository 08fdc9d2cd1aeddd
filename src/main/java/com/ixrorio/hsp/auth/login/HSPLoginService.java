package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to the login server (the launching data's LOGIN address): form POSTs to
 * {LOGIN}{guest,auto,oauth,map,logout,transferKey,transfer}, answered by JSON with resultCode
 * (0 = ok) and, for a login, the session (memberNo, memberId, ticket, accessToken, autoLoginToken,
 * idp, isNew). A session answer becomes HSPCore's session.
 */
public class HSPLoginService {

    private static final String TAG = "HSPLoginService";
    private static final String DOMAIN = "LOGINSERVICE";

    private static volatile boolean sWelcomeLogin = false;
    private static volatile long sMappedMemberNo;

    /** Marks that the next login result is a welcome (first) login. */
    public static void setWelcomeLogin(boolean welcome) {
        sWelcomeLogin = welcome;
    }

    public static void loginByOAuth(final String idp, final OAuthData oauthData, final HSPResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                finish(request("oauth", oauthParams(idp, oauthData)), handler);
            }
        });
    }

    /** overwriteYN: "Y" takes the IdP over from another member. */
    public static void mapByOAuth(final String idp, final OAuthData oauthData, final String overwriteYN,
            final HSPResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = oauthParams(idp, oauthData);
                params.put("ticket", HSPCore.getInstance().getTicket());
                params.put("overwrite", overwriteYN);
                JSONObject answer = request("map", params);
                sMappedMemberNo = answer != null ? answer.optLong("memberNo") : 0L;
                finish(answer, handler);
            }
        });
    }

    /** The member the IdP account belongs to, from the last mapping answer (1310829: the other one). */
    public static long getMappedMemberNo() {
        return sMappedMemberNo;
    }

    /** Guest login by this device's id; on the calling thread. */
    public static HSPResult loginAsGuest() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("udid", DeviceInfoUtil.getUdid(ResourceUtil.getContext(), true));
        return applySession(request("guest", params));
    }

    /** Login with a saved auto-login token; on the calling thread. */
    public static HSPResult loginByAutoLoginToken(String token) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("autoLoginToken", token);
        return applySession(request("auto", params));
    }

    /** Takes over the member of a transfer key on this device; on the calling thread. */
    public static HSPResult transferAccount(String transferKey) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("transferKey", transferKey);
        params.put("udid", DeviceInfoUtil.getUdid(ResourceUtil.getContext(), true));
        return applySession(request("transfer", params));
    }

    /** Issues a transfer key for the logged-in member: the answer ("transferKey"), or null. */
    public static JSONObject requestTransferKey() {
        return request("transferKey", ticketParams());
    }

    public static HSPResult logout() {
        return resultOf(request("logout", ticketParams()));
    }

    /** The answer's result: 4098 without an answer, else its resultCode and resultMessage. */
    public static HSPResult resultOf(JSONObject answer) {
        if (answer == null) {
            return HSPResult.getResult(DOMAIN, 4098, "cannot access the login server");
        }
        int code = answer.optInt("resultCode", 4098);
        return code == 0 ? HSPResult.getSuccessResult(DOMAIN)
                : HSPResult.getResult(DOMAIN, code, answer.optString("resultMessage"));
    }

    private static Map<String, String> ticketParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ticket", HSPCore.getInstance().getTicket());
        return params;
    }

    private static Map<String, String> oauthParams(String idp, OAuthData oauthData) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("idp", idp);
        params.put("idpId", oauthData.getIdpId());
        params.put("accessToken", oauthData.getAccessToken());
        params.put("accessTokenSecret", oauthData.getAccessTokenSecret());
        return params;
    }

    /** A screen's login ends: the login UI is no longer waited on, the handler gets the result,
     * then the session is taken (so the provider saved with it outlasts HSPLoginUtil.handleResult),
     * and the waiting login gets the result. */
    private static void finish(JSONObject answer, HSPResHandler handler) {
        HSPResult result = resultOf(answer);
        HSPInternalState.unlock();
        HandlerDelegator.delegateEventHolder(handler, null, result);
        applySession(answer);
        HSPSilosService.setLoginResult(result);
    }

    private static HSPResult applySession(JSONObject answer) {
        HSPResult result = resultOf(answer);
        if (result.isSuccess() && answer.has("ticket")) {
            HSPCore.getInstance().setSession(answer);
        }
        return result;
    }

    private static JSONObject request(String path, Map<String, String> params) {
        String server = HSPCore.getInstance().getServiceProperties()
                .getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_LOGIN);
        if (server == null) {
            Log.e(TAG, "no LOGIN server in the launching data");
            return null;
        }
        try {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("gameNo", String.valueOf(HSPCore.getInstance().getGameNo())));
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            HttpUtil.HttpResult http = HttpUtil.queryRESTUrlWithPOST(server + path, new UrlEncodedFormEntity(form, "UTF-8"));
            if (http == null || http.getStatusCode() != HttpURLConnection.HTTP_OK || http.getContent() == null) {
                return null;
            }
            return new JSONObject((String) http.getContent());
        } catch (Exception e) {
            Log.e(TAG, "login server request " + path + " failed", e);
            return null;
        }
    }
}
