/*
 * Part of the platform stand-in server (see PlatformServer): the launching endpoint
 * (getLaunchingInfos.json, answered from platform-data.json's "launching" section), the log
 * endpoints (BIP, Nelo, TLog) and the image server.
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class LaunchingApi {

    /** The query parameters HSPLaunchingService sends, in its order. */
    public static final String[] LNC_PARAMS = {"gameNo", "gameClientVersion", "platformSdkVersion", "osType",
            "osVersion", "udid", "deviceModel", "market", "lcnt", "language", "locale", "country", "mobileCountry"};

    private LaunchingApi() {
    }

    static void register(PlatformServer server) {
        server.route("/getLaunchingInfos.json", (request, exchange) -> launching(server, request, exchange));
        server.route("/log/", (request, exchange) -> log(request, exchange, "log/nelo".equals(request.path.substring(1))
                ? new String[] {"logLevel", "body"} : new String[] {"level", "message"}));
        server.route("/bip/", (request, exchange) -> log(request, exchange, new String[] {"gameNo", "udid"}));
        server.route("/image/", (request, exchange) -> {
            if (request.path.endsWith(".png")) {
                PlatformServer.send(exchange, 200, "image/png", PlatformServer.placeholderImage());
            } else {
                PlatformServer.send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            }
        });
        // the web pages ("webUiBase", "agreementPageUrl"): the agreement page's Agree leaves through
        // hsp://closeView?agreement=true, which the SDK's web view saves as agreed
        server.route("/web/", (request, exchange) -> PlatformServer.send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body><p>" + request.path + "</p>" + ("/web/agreement".equals(request.path)
                        ? "<a href=\"hsp://closeView?agreement=true\">Agree</a> " : "")
                        + "<a href=\"hsp://closeView\">Close</a></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    /** The launching data with "{base}" resolved, the server time and only the notices newer than the client's lcnt. */
    private static void launching(PlatformServer server, PlatformServer.Request request, HttpExchange exchange)
            throws Exception {
        for (String name : LNC_PARAMS) {
            if (!request.query.containsKey(name)) {
                PlatformServer.sendJson(exchange, 400, new JSONObject().put("error", "missing " + name));
                return;
            }
        }
        if (!request.query.get("gameNo").matches("\\d+") || !"2".equals(request.query.get("osType"))
                || request.query.get("udid").isEmpty()) {
            PlatformServer.sendJson(exchange, 400, new JSONObject().put("error", "bad gameNo, osType or udid"));
            return;
        }
        JSONObject lnc;
        synchronized (server.data()) {
            lnc = new JSONObject(server.data().getJSONObject("launching").toString()
                    .replace("{base}", server.baseUrl()));
        }
        long lcnt = parseLong(request.query.get("lcnt"));
        JSONArray notices = new JSONArray();
        JSONArray all = lnc.optJSONArray("notices");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optLong("noticeTime") > lcnt) {
                notices.put(all.getJSONObject(i));
            }
        }
        lnc.put("notices", notices);
        lnc.put("currentTime", System.currentTimeMillis());

        byte[] body = lnc.toString().getBytes(StandardCharsets.UTF_8);
        String accept = request.headers.get("accept-encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(body);
            }
            body = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        PlatformServer.send(exchange, 200, "application/json; charset=utf-8", body);
    }

    /** A log or BIP report: a JSON body with the required keys is accepted. */
    private static void log(PlatformServer.Request request, HttpExchange exchange, String[] required) throws Exception {
        JSONObject json = request.json();
        for (String key : required) {
            if (!json.has(key)) {
                PlatformServer.sendJson(exchange, 400, new JSONObject().put("resultCode", 400).put("resultMessage", "missing " + key));
                return;
            }
        }
        PlatformServer.sendJson(exchange, 200, new JSONObject().put("resultCode", 0).put("resultMessage", "OK"));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
