/*
 * Puts Java-WebSocket's client behind a small listener. The constructor copies the optional extra
 * headers into a map and creates one anonymous library client whose callbacks forward straight to
 * the listener. connect, send and disconnect all delegate to that client, so the listener has to
 * be ready before connect is called.
 */
package com.garnevo.marveltsumtsum.mushup.koush;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebSocket client (ws or wss) with a listener, over Java-WebSocket. Every callback runs on the
 * connection's own thread.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();
        void onMessage(String message);
        void onMessage(byte[] data);
        void onDisconnect(int code, String reason);
        void onError(Exception error);
    }

    private final org.java_websocket.client.WebSocketClient mClient;

    public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
        Map<String, String> headers = new HashMap<String, String>();
        if (extraHeaders != null) {
            // Headers with the same name collapse to the last value; a null list sends no extra
            // headers.
            for (BasicNameValuePair h : extraHeaders) headers.put(h.getName(), h.getValue());
        }
        mClient = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override public void onOpen(ServerHandshake handshake) { listener.onConnect(); }
            @Override public void onMessage(String message) { listener.onMessage(message); }
            @Override public void onMessage(ByteBuffer bytes) {
                // Copies only the bytes between the buffer's position and limit, so the listener
                // gets an array holding just the frame's payload.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }
            // The remote flag, which says whether the server closed the connection, is not passed
            // on.
            @Override public void onClose(int code, String reason, boolean remote) { listener.onDisconnect(code, reason); }
            @Override public void onError(Exception ex) { listener.onError(ex); }
        };
    }

    /** Connects in the background; onConnect follows the handshake. */
    public void connect() {
        mClient.connect();
    }

    public void send(String message) {
        mClient.send(message);
    }

    public void send(byte[] data) {
        mClient.send(data);
    }

    public void disconnect() {
        mClient.close();
    }
}
