/* Stand-in for MobileAppTracker's MATDeeplinkListener: the deferred deep link's result. */
package com.mobileapptracker;

public interface MATDeeplinkListener {
    void didReceiveDeeplink(String deeplink);
    void didFailDeeplink(String error);
}
