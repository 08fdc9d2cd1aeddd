/*
 * Part of the platform stand-in server (see PlatformServer): the payment endpoints.
 * GET  /payment/products?gameNo=       -> {resultCode, products: platform-data.json's "products"}
 * POST /payment/purchase {gameNo, memberNo, ticket, productId, orderId, purchaseToken, purchaseData}
 *                                      -> {resultCode, paySeq}: a product of the list, each purchase token once
 * POST /push/send {gameNo, senderMemberNo, ticket, memberNo, message, params}
 *                                      -> {resultCode}: 0 for a member the login server knows, else 4103
 */
package standin.platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

final class PaymentApi {

    /** The payment block's "refused" code. */
    private static final int PURCHASE_REFUSED = 0x80001;
    private static final int NO_SUCH_MEMBER = 0x1007;

    private PaymentApi() {
    }

    static void register(PlatformServer server) {
        final JSONArray products = server.data().optJSONArray("products");
        final Set<String> registered = new HashSet<>();

        server.route("/payment/products", (request, exchange) ->
                PlatformServer.sendJson(exchange, 200, new JSONObject().put("resultCode", 0).put("products", products)));

        server.route("/payment/purchase", (request, exchange) -> {
            JSONObject body = request.json();
            String token = body.optString("purchaseToken");
            boolean known = false;
            for (int i = 0; i < products.length(); i++) {
                known |= products.getJSONObject(i).getString("productId").equals(body.optString("productId"));
            }
            JSONObject reply = new JSONObject();
            synchronized (registered) {
                if (!known || token.isEmpty() || !registered.add(token)) {
                    reply.put("resultCode", PURCHASE_REFUSED).put("resultMessage", known ? "purchase token used" : "unknown product");
                } else {
                    reply.put("resultCode", 0).put("paySeq", String.valueOf(registered.size()));
                }
            }
            PlatformServer.sendJson(exchange, 200, reply);
        });

        server.route("/push/send", (request, exchange) -> {
            boolean member = LoginApi.isMember(server, request.json().optLong("memberNo"));
            PlatformServer.sendJson(exchange, 200, new JSONObject().put("resultCode", member ? 0 : NO_SUCH_MEMBER)
                    .put("resultMessage", member ? "ok" : "no such member"));
        });
    }
}
