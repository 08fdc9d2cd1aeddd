package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/** Receives an HTTP request's result: its status code and its payload (String or Bitmap). */
public interface HSPUiHttpResHandler {
    void onReceive(Object sender, HSPResult result, int statusCode, Object payload);
}
