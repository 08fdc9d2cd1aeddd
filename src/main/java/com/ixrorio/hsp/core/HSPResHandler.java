package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/** Receives the result of an asynchronous SDK request. */
public interface HSPResHandler {
    void onReceive(Object sender, HSPResult result, byte[] data);
}
