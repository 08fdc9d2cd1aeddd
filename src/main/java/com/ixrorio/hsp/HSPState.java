package com.ixrorio.hsp;

/** The SDK's state: INIT after createInstance, ONLINE after a login, UNAVAILABLE after a failed one. */
public enum HSPState {
    HSP_STATE_INIT,
    HSP_STATE_ONLINE,
    HSP_STATE_UNAVAILABLE
}
