/*
 * Part of the platform stand-in server (see PlatformServer): the login endpoints.
 */
package standin.platform;

final class LoginApi {

    private LoginApi() {
    }

    static void register(PlatformServer server) {
    }
}
