/*
 * Sends one analytics request over HttpURLConnection as the perform() step that
 * RequestOperation.execute() wraps. It opens the connection, writes the UTF-8 JSON body, checks
 * the status and reads the reply. Each failure becomes an exception that execute() hands to the
 * fail listener, and the static read() also serves as a general stream-to-bytes helper.
 */
package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException.NEExceptionType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * POSTs the request's JSON to its URL and answers the response body. A missing or bad URL, a
 * timeout or a non-2xx status fails with a NEAFlatException of that type.
 */
public class RequestLoggingAnalyticsDataOperation extends RequestOperation<String> {

    /**
     * Both the connect and the read timeout use this value, so a silent server can hold the call
     * about 10 s in each phase.
     */
    private static final int TIMEOUT_MS = 10000;

    @Override
    protected String perform() throws Exception {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(mRequest.getUrl()).openConnection();
        } catch (MalformedURLException e) {
            throw new NEAFlatException(NEExceptionType.URL_EXCEPTION);
        }
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(mRequest.getData().getJsonData().getBytes("UTF-8"));
            // Closing the body stream ends the upload; getResponseCode() below then waits for the
            // reply.
            out.close();

            int status = conn.getResponseCode();
            // Any 2xx passes, so 204 returns an empty string, while 301 or 404 fails.
            if (status < 200 || status > 299) {
                throw new NEAFlatException(NEExceptionType.CLIENT_PROTOCOL_EXCEPTION);
            }
            return new String(read(conn.getInputStream()), "UTF-8");
        } catch (SocketTimeoutException e) {
            throw new NEAFlatException(NEExceptionType.SOCKET_TIME_OUT_EXCEPTION);
        } finally {
            // Runs on every exit once the connection exists, failures included.
            conn.disconnect();
        }
    }

    /** The stream's bytes to its end; closes it. */
    public static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read() returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
