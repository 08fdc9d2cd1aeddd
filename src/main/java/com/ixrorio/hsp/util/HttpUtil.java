/*
 * Sends single Apache HttpClient requests and returns the status code with the body read as text
 * or as a bitmap. The DELETE, GET and POST helpers each build a request object and pass it to
 * queryRESTurl. That method creates a new client per call, applies one timeout from the HSP
 * configuration, reads the entity and shuts the client down in every case. Errors are logged, not
 * thrown: the caller then receives null instead of an HttpResult.
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPCore;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtil {
    private static final String TAG = "HttpUtil";

    /**
     * For a 200 response, NONE reads no body and leaves the content null; other statuses read the
     * body as text whatever type was asked for.
     */
    public static enum ResponseType {NONE, STRING, BITMAP}

    /**
     * HTTP result에 대한 client wrapper
     */
    public static final class HttpResult {
        /**
         * Holds a String for text bodies, the BitmapUtil.resizeBitmap result for BITMAP, the
         * status line text for a response without a body, or null.
         */
        private final int mStatusCode;
        private final Object mContent;

        private HttpResult(int statusCode, Object content) {
            mStatusCode = statusCode;
            mContent = content;
        }

        public Object getContent() {
            return mContent;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    private HttpUtil() {
    }

    public static HttpResult queryRESTUrlWithDELETE(String url) {
        // set method type
        HttpDelete method = new HttpDelete(url);

        return queryRESTurl(method, ResponseType.STRING);
    }

    public static HttpResult queryRESTUrlWithGET(String url, ResponseType responseType) {

        // set method type
        HttpGet method = new HttpGet(url);

        method.setHeader("Connection", "close");

        return queryRESTurl(method, responseType);
    }

    /**
     * Each pair is added as a request header, not as a query parameter; a null list adds none.
     */
    public static HttpResult queryRESTUrlWithGET(String url, List<? extends NameValuePair> nameValuePairList, ResponseType responseType) {

        // set method type
        HttpGet method = new HttpGet(url);

        method.setHeader("Connection", "close");

        if (nameValuePairList != null) {
            for (NameValuePair nameValuePair : nameValuePairList) {
                method.addHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }

        return queryRESTurl(method, responseType);
    }

    public static HttpResult queryRESTUrlWithPOST(String url, HttpEntity httpEntity) {
        // set method type
        HttpPost method = new HttpPost(url);

        method.setEntity(httpEntity);

        // Like DELETE, POST always reads the body as text.
        return queryRESTurl(method, ResponseType.STRING);
    }

    public static HttpResult queryRESTurl(HttpRequestBase method, ResponseType responseType) {
        Log.d(TAG, "queryRESTurl: " + method.getURI());

        HttpClient httpClient = new DefaultHttpClient();
        HttpResult httpResult = null;

        try {
            // set time out
            HttpParams httpParameters = httpClient.getParams();

            // Example: a getTimeoutHTTP() of 15 gives 15000 ms, used as both the connect and the
            // read timeout; before HSPCore has an instance the value is 10000 ms.
            int timeoutConnection;
            if (HSPCore.getInstance() != null) {
                timeoutConnection = HSPCore.getInstance().getConfiguration().getTimeoutHTTP() * 1000;
            } else {
                timeoutConnection = 10000;
            }

            // connection timeout
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            // socket timeout
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

            HttpResponse response = httpClient.execute(method);
            Log.i(TAG, "Request=" + method + "[Status: " + response.getStatusLine().toString() + " ]");

            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            Object httpResultContent = null;

            // Only a 200 with a body is read by responseType; any other status with a body is read
            // as text, and a response without a body stores its status line, such as "HTTP/1.1 204
            // No Content".
            if (statusCode == HttpStatus.SC_OK && entity != null) { //a valid response object
                if (responseType == ResponseType.STRING) {

                    InputStream instream = null;
                    String encoding = null;
                    if (entity.getContentEncoding() != null) {
                        encoding = entity.getContentEncoding().getValue();
                    }

                    // Only a Content-Encoding of gzip, in any letter case, is unzipped; any other
                    // encoding is passed through as read.
                    if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                        instream = new GZIPInputStream(entity.getContent());
                    } else {
                        instream = entity.getContent();
                    }

                    httpResultContent = StringUtil.convertStreamToString(instream);
                } else if (responseType == ResponseType.BITMAP) {

                    //an HttpEntity can be read only once, so it is wrapped in a BufferedHttpEntity
                    httpResultContent = BitmapUtil.resizeBitmap(new BufferedHttpEntity(entity).getContent());
                }
            } else if (entity != null) {
                InputStream instream = null;
                String encoding = null;

                if (entity.getContentEncoding() != null) {
                    encoding = entity.getContentEncoding().getValue();
                }

                if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                    instream = new GZIPInputStream(entity.getContent());
                } else {
                    instream = entity.getContent();
                }

                httpResultContent = StringUtil.convertStreamToString(instream);
            } else if (response.getStatusLine() != null) {
                httpResultContent = response.getStatusLine().toString();
            }

            // The status code is kept whether or not the request succeeded, so callers must check
            // it before using the content.
            httpResult = new HttpResult(statusCode, httpResultContent);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "There was a protocol based error", e);
        } catch (IOException e) {
            Log.e(TAG, "There was an IO Stream related error", e);
        } catch (Exception e) {
            Log.e(TAG, "what", e);
        } finally {
            // Runs on every path, including failures, releasing the connections of the client made
            // for this call.
            httpClient.getConnectionManager().shutdown();
        }
        return httpResult;
    }
}
