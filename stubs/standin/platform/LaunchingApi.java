/*
 * Part of the platform stand-in server (see PlatformServer): the launching endpoints.
 */
package standin.platform;

final class LaunchingApi {

    private LaunchingApi() {
    }

    static void register(PlatformServer server) {
    }
}
