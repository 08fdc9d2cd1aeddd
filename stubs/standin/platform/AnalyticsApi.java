/*
 * Part of the platform stand-in server (see PlatformServer): the analytics endpoints. The log
 * collector and the promotion exec server take a JSON log and answer {"result":0}; the promotion
 * and reward-info servers answer {"promotionList":[...]} from the data's "promotions" (reward
 * info: the "icon" entries, promotions: the others), with paths made full URLs on this server;
 * every image is the placeholder and every landing page a plain page.
 */
package standin.platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

final class AnalyticsApi {

    private AnalyticsApi() {
    }

    static void register(PlatformServer server) {
        PlatformServer.Endpoint accept = (request, exchange) -> {
            boolean ok = request.json().length() > 0;
            PlatformServer.sendJson(exchange, ok ? 200 : 400, new JSONObject().put("result", ok ? 0 : 1));
        };
        server.route("/analytics/log", accept);
        server.route("/promotion/exec", accept);
        server.route("/promotion/list", (request, exchange) ->
                PlatformServer.sendJson(exchange, 200, promotions(server, false)));
        server.route("/promotion/toast", (request, exchange) ->
                PlatformServer.sendJson(exchange, 200, promotions(server, true)));
        // Not typed image/*: on the JVM that runs the tests, URLConnection.getContent() makes an AWT
        // image of those, where Android (and ToastPromotionManager) get a stream.
        server.route("/promotion/image/", (request, exchange) ->
                PlatformServer.send(exchange, 200, "application/octet-stream", PlatformServer.placeholderImage()));
        server.route("/promotion/page/", (request, exchange) ->
                PlatformServer.send(exchange, 200, "text/html; charset=utf-8",
                        ("<html><body>promotion " + request.path + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject promotions(PlatformServer server, boolean icons) throws Exception {
        JSONArray all = server.data().getJSONArray("promotions");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = new JSONObject(all.getJSONObject(i).toString());
            if ("icon".equals(entry.optString("impressionType")) != icons) {
                continue;
            }
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = entry.get(key);
                if (value instanceof String && ((String) value).startsWith("/")) {
                    entry.put(key, server.baseUrl() + ((String) value).substring(1));
                }
            }
            list.put(entry);
        }
        return new JSONObject().put("promotionList", list);
    }
}
