package com.ixrorio.hsp.webclient.hsp;

/** The PAYCO SMS-auth page's bridge: hands the auth number read from the SMS back to the page. */
public class GetPaycoSmsAuthInfoHandler {

    public void sendResultToWeb(String authNumber) {
        // open: issue 7
    }
}
