package com.ixrorio.hsp.core;

/** An HSPResHandler that HandlerDelegator calls on the UI thread. */
public interface HSPUiResHandler extends HSPResHandler {
}
