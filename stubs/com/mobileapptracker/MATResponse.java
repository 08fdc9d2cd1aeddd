/* Stand-in for MobileAppTracker's MATResponse: the results of measured events. */
package com.mobileapptracker;

import org.json.JSONObject;

public interface MATResponse {
    void enqueuedActionWithRefId(String refId);
    void didSucceedWithData(JSONObject data);
    void didFailWithError(JSONObject error);
}
