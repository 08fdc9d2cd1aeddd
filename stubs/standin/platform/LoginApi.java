/*
 * Part of the platform stand-in server (see PlatformServer): the login endpoints. Members, tickets,
 * auto-login tokens, IdP mappings and transfer keys live in memory.
 * - /login/{guest,auto,oauth,map,logout,transferKey,transfer}: form POSTs, answer plain JSON with
 *   resultCode (0 = ok); a session answer adds memberNo, memberId, ticket, accessToken,
 *   autoLoginToken, idp, isNew.
 * - /toast/tokenLogin.nhn: swaps an IdP (sns) token for a toast access token (keys as the SDK reads).
 * - /auth/check: the re-auth checks (?idNo= toast form, ?memberId= ixrorio form).
 * A Google token is the stand-in GoogleAuthUtil's: "ya29." + base64url(account name).
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LoginApi {

    static final int MAPPED_TO_OTHER = 1310829;
    static final int TRANSFER_KEY_INVALID = 2162691;
    static final int AUTO_TOKEN_INVALID = 65537;
    static final int LOGIN_FAILED = 16385;
    static final int NOT_LOGGED_IN = 4109;

    private static final class Member {
        final long no;
        String googleAccount;
        String lastAuthDt = "";

        Member(long no) {
            this.no = no;
        }

        /** The member's ID: only members with an IdP account have one. */
        String id() {
            return googleAccount == null ? "" : "tg" + no;
        }
    }

    private final Map<Long, Member> mMembers = new HashMap<>();
    private final Map<String, Member> mDevices = new HashMap<>();
    private final Map<String, Member> mGoogle = new HashMap<>();
    private final Map<String, Member> mTickets = new HashMap<>();
    private final Map<String, Member> mAutoTokens = new HashMap<>();
    private final Map<String, String> mAutoIdps = new HashMap<>();
    private final Map<String, String> mToastTokens = new HashMap<>();
    private final Map<String, Member> mTransferKeys = new HashMap<>();
    private long mNextNo = 100001;

    private static final Map<PlatformServer, LoginApi> sApis = new ConcurrentHashMap<>();
    private final PlatformServer mServer;

    private LoginApi(PlatformServer server) {
        mServer = server;
    }

    /** Whether the server knows the member (for other endpoints, e.g. push-to-member). */
    static boolean isMember(PlatformServer server, long memberNo) {
        LoginApi api = sApis.get(server);
        synchronized (api) {
            return api.mMembers.containsKey(memberNo);
        }
    }

    static void register(PlatformServer server) {
        LoginApi api = new LoginApi(server);
        sApis.put(server, api);
        server.route("/login/", (r, ex) -> {
            synchronized (api) {
                PlatformServer.sendJson(ex, 200, api.login(r.path.substring("/login/".length()), r.query));
            }
        });
        server.route("/toast/tokenLogin.nhn", (r, ex) -> {
            synchronized (api) {
                PlatformServer.sendJson(ex, 200, api.tokenLogin(r.query));
            }
        });
        server.route("/auth/check", (r, ex) -> {
            synchronized (api) {
                api.check(r.query, ex);
            }
        });
    }

    private JSONObject login(String op, Map<String, String> q) throws JSONException {
        Member member = mTickets.get(q.get("ticket"));
        String idp = "guest";
        switch (op) {
            case "guest":
                member = mDevices.computeIfAbsent(q.get("udid"), d -> newMember());
                break;
            case "auto":
                member = mAutoTokens.remove(q.get("autoLoginToken"));
                idp = mAutoIdps.remove(q.get("autoLoginToken"));
                if (member == null) {
                    return error(AUTO_TOKEN_INVALID, "auto login token is not valid");
                }
                break;
            case "oauth": {
                String account = mToastTokens.get(q.get("accessToken"));
                if (account == null) {
                    return error(LOGIN_FAILED, "wrong OAuthToken");
                }
                member = mGoogle.get(account);
                if (member == null) {
                    member = newMember();
                    member.googleAccount = account;
                    mGoogle.put(account, member);
                }
                idp = "google";
                break;
            }
            case "map": {
                String account = mToastTokens.get(q.get("accessToken"));
                if (member == null) {
                    return error(NOT_LOGGED_IN, "not logged in");
                }
                if (account == null) {
                    return error(LOGIN_FAILED, "wrong OAuthToken");
                }
                Member holder = mGoogle.get(account);
                if (holder != null && holder != member) {
                    if (!"Y".equals(q.get("overwrite"))) {
                        return error(MAPPED_TO_OTHER, "idp already mapped").put("memberNo", holder.no);
                    }
                    holder.googleAccount = null;
                }
                if (member.googleAccount != null) {
                    mGoogle.remove(member.googleAccount);
                }
                member.googleAccount = account;
                mGoogle.put(account, member);
                idp = "google";
                break;
            }
            case "logout": {
                Member gone = mTickets.remove(q.get("ticket"));
                mAutoTokens.values().removeIf(m -> m == gone);
                return ok();
            }
            case "transferKey": {
                if (member == null) {
                    return error(NOT_LOGGED_IN, "not logged in");
                }
                String key = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                mTransferKeys.put(key, member);
                return ok().put("transferKey", key);
            }
            case "transfer":
                member = mTransferKeys.remove(String.valueOf(q.get("transferKey")).toUpperCase());
                if (member == null) {
                    return error(TRANSFER_KEY_INVALID, "transfer key is not valid");
                }
                mDevices.put(q.get("udid"), member);
                break;
            default:
                return error(4099, "unknown request " + op);
        }
        boolean isNew = !mMembers.containsKey(member.no);
        mMembers.put(member.no, member);
        return session(member, idp, isNew);
    }

    private Member newMember() {
        return new Member(mNextNo++);
    }

    private JSONObject session(Member m, String idp, boolean isNew) throws JSONException {
        String ticket = "tk-" + UUID.randomUUID();
        String autoToken = "at-" + UUID.randomUUID();
        mTickets.put(ticket, m);
        mAutoTokens.put(autoToken, m);
        mAutoIdps.put(autoToken, idp);
        return ok().put("memberNo", m.no).put("memberId", m.id()).put("ticket", ticket)
                .put("accessToken", "oa-" + UUID.randomUUID()).put("autoLoginToken", autoToken)
                .put("idp", idp).put("isNew", isNew);
    }

    /** tokenLogin.nhn: no sns token means the user must log in on the web page (REDIRECT). */
    private JSONObject tokenLogin(Map<String, String> q) throws JSONException {
        String snsToken = q.get("snsToken");
        if (snsToken == null || snsToken.isEmpty()) {
            return new JSONObject().put("errorType", "REDIRECT")
                    .put("redirectUrl", mServer.baseUrl() + "toast/login.nhn?snsCd=" + q.get("snsCd"));
        }
        String account = googleAccount(snsToken);
        if (!"google".equals(q.get("snsCd")) || account == null) {
            return new JSONObject().put("errorType", "INVALID_SNS_TOKEN");
        }
        String token = "toast-" + UUID.randomUUID();
        mToastTokens.put(token, account);
        return new JSONObject().put("errorType", "success").put("access_token", token)
                .put("access_token_secret", "secret-" + UUID.randomUUID()).put("expires_in", "3600");
    }

    private static String googleAccount(String token) {
        if (!token.startsWith("ya29.")) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(token.substring(5)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Re-auth check: a member who never re-authenticated is a target. Unknown member: no data. */
    private void check(Map<String, String> q, HttpExchange ex) throws Exception {
        boolean toast = q.containsKey("idNo");
        String id = toast ? q.get("idNo") : q.get("memberId");
        Member m = null;
        for (Member each : mMembers.values()) {
            if (!each.id().isEmpty() && each.id().equals(id)) {
                m = each;
            }
        }
        if (m == null) {
            PlatformServer.send(ex, 200, "text/plain", new byte[0]);
        } else if (toast) {
            PlatformServer.sendJson(ex, 200, new JSONObject()
                    .put("header", new JSONObject().put("resultCode", 0).put("resultMessage", "ok"))
                    .put("finalCertifDate", m.lastAuthDt).put("certifTargetYn", m.lastAuthDt.isEmpty() ? "Y" : "N"));
        } else {
            PlatformServer.sendJson(ex, 200, new JSONObject().put("statusCode", 0).put("statusMsg", "ok")
                    .put("lastAuthDt", m.lastAuthDt).put("isAuthTarget", m.lastAuthDt.isEmpty() ? "Y" : "N"));
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("resultCode", 0).put("resultMessage", "ok");
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("resultCode", code).put("resultMessage", message);
    }
}
