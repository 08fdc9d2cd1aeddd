/*
 * Holds callback interfaces; this one reports a result together with a map.
 */
package com.ixrorio.hsp;

import java.util.Map;

public class HSPCallback {

    public interface HSPResultWithMapCB {
        void onResult(HSPResult result, Map<String, Object> map);
    }
}
