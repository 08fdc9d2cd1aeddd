/*
 * Part of the platform stand-in server (see PlatformServer): the analytics endpoints.
 */
package standin.platform;

final class AnalyticsApi {

    private AnalyticsApi() {
    }

    static void register(PlatformServer server) {
    }
}
