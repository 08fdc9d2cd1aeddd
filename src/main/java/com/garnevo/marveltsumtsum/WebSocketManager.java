/*
 * Links native code to WebSocketConnector objects. Native code calls the ws* methods with its own
 * integer id, and connector events come back through the on* methods, which call the matching
 * native functions with that id. A connector stays in a concurrent map from open until close or
 * onClose removes it. Calls for an id that is not in the map do nothing.
 */
package com.garnevo.marveltsumtsum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.cpp.AppActivity;

public class WebSocketManager {

    static final String TAG = "WebSocketManager";

    private static ConcurrentHashMap<Integer, WebSocketConnector> wsConnectors;

    static {
        wsConnectors = new ConcurrentHashMap<Integer, WebSocketConnector>();
    }

    /**
     * Implemented in native code; each one receives the id that native code chose when opening.
     */
    public static native void WebSocketOnClose(int id, int code);
    public static native void WebSocketOnConnect(int id);
    public static native void WebSocketOnError(int id);
    public static native void WebSocketOnOpen(int id);
    public static native void WebSocketOnReceiveMessage(int id, String destination, byte[] body, int size);

    /**
     * Returns true only if the id was registered. The entry is removed before the connector is
     * closed.
     */
    public static boolean close(int id) {
        Log.d(TAG, "WebSocketManager close called.");

        boolean ret = false;
        WebSocketConnector adapter = wsConnectors.get(id);
        if (adapter != null) {
            wsConnectors.remove(id);
            adapter.close();
            ret = true;
        }

        return ret;
    }

    private static void connect(int id) {
        Log.d(TAG, "WebSocketManager connect called.");

        WebSocketConnector adapter = wsConnectors.get(id);
        if (adapter != null) {
            adapter.connect();
        }
    }

    /**
     * Removes the entry even if close already did, then tells native code the close code.
     */
    public static void onClose(int id, int code) {
        Log.d(TAG, "WebSocketManager onClose called.");
        wsConnectors.remove(id);
        WebSocketOnClose(id, code);
    }

    public static void onConnect(int id) {
        Log.d(TAG, "WebSocketManager onConnect called.");
        WebSocketOnConnect(id);
    }

    public static void onError(int id) {
        Log.d(TAG, "WebSocketManager onError called.");
        WebSocketOnError(id);
    }

    public static void onOpen(int id) {
        Log.d(TAG, "WebSocketManager onOpen called.");
        WebSocketOnOpen(id);
    }

    public static void onReceiveMessage(int id, String destination, byte[] body) {
        // The body length is passed alongside the array to the native side.
        WebSocketOnReceiveMessage(id, destination, body, body.length);
    }

    public static void open(int id, String url) {
        Log.d(TAG, "WebSocketManager open called.");

        WebSocketConnector adapter = new WebSocketConnector(id);
        // If the id is already registered, putIfAbsent keeps the old connector. The new one still
        // opens and reports under the same id, but send and close will reach only the old one.
        wsConnectors.putIfAbsent(id, adapter);

        adapter.open(url);
    }

    private static void sendMessage(int id, String destination, byte[] message, String headerName, String headerValue) {
        WebSocketConnector adapter = wsConnectors.get(id);
        if (adapter != null) {
            adapter.send(destination, message, headerName, headerValue);
        }
    }

    private static void subscribe(int id, String destination) {
        WebSocketConnector adapter = wsConnectors.get(id);
        if (adapter != null) {
            adapter.subscribe(destination);
        }
    }

    /**
     * The ws* methods are the public entry points that forward to the private helpers above.
     */
    public static void wsClose(int id) {
        WebSocketManager.close(id);
    }

    public static void wsConnect(int id) {
        WebSocketManager.connect(id);
    }

    public static void wsOpen(int id, String url) {

        ConnectivityManager cm = (ConnectivityManager) AppActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; without a connected
        // network, native code gets an error right away and no connector is created.
        if (ni != null && ni.isConnected()) {
            WebSocketManager.open(id, url);
        } else {
            WebSocketManager.WebSocketOnError(id);
        }
    }

    public static void wsSendMessage(int id, String destination, byte[] message, String headerName, String headerValue) {
        WebSocketManager.sendMessage(id, destination, message, headerName, headerValue);
    }

    public static void wsSubscribe(int id, String destination) {
        WebSocketManager.subscribe(id, destination);
    }
}
