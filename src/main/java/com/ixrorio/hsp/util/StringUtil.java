/*
 * String helpers for building HTTP requests: an empty check, UTF-8 URL encoding, reading a whole
 * stream into a string, and appending encoded query parameters to a base URL. The last of these is
 * built on the encoding helper, so null keys or values become empty strings.
 */
package com.ixrorio.hsp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** URL-encodes a value as UTF-8; null gives "". */
    public static String getUrlEncodedString(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback to the raw string is
            // not reached in practice.
            return str;
        }
    }

    /** Reads the whole stream as UTF-8. */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 only at end of stream, so this blocks until the stream ends; the stream
        // is not closed here and stays the caller's to close.
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Decoding once after all bytes are collected keeps intact any multi-byte character that
        // straddles two 4096-byte reads.
        return out.toString("UTF-8");
    }

    /** base?k=v&k=v in the map's order, keys and values URL-encoded. */
    public static String makeRequestURLString(String base, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(base);
        if (params != null && !params.isEmpty()) {
            sb.append(base.indexOf('?') < 0 ? '?' : '&');
            boolean first = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(getUrlEncodedString(e.getKey())).append('=').append(getUrlEncodedString(e.getValue()));
            }
        }
        return sb.toString();
    }
}
