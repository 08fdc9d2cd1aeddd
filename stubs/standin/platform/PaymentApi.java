/*
 * Part of the platform stand-in server (see PlatformServer): the payment endpoints.
 */
package standin.platform;

final class PaymentApi {

    private PaymentApi() {
    }

    static void register(PlatformServer server) {
    }
}
