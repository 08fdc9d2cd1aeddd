/*
 * Runs WebSocketManager against a real java_websocket server on the loopback address that acts as
 * a minimal STOMP broker. It checks both sides: the frames the broker receives, and the native
 * callbacks, which are shadowed into a blocking queue. The single test walks through open, STOMP
 * CONNECT, SUBSCRIBE, SEND, an incoming MESSAGE and a server close. It ends with an open attempt
 * while no network is active.
 */
package com.garnevo.marveltsumtsum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.cocos2dx.cpp.AppActivity;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSocketBridgeTest.ShadowNatives.class)
public class WebSocketBridgeTest {

    /**
     * A blocking queue because callbacks arrive on socket threads; next() waits up to 5 s for each
     * one.
     */
    static final BlockingQueue<String> CALLS = new LinkedBlockingQueue<String>();

    @Implements(WebSocketManager.class)
    public static class ShadowNatives {
        @Implementation protected static void WebSocketOnOpen(int id) { CALLS.add("open " + id); }
        @Implementation protected static void WebSocketOnConnect(int id) { CALLS.add("connect " + id); }
        @Implementation protected static void WebSocketOnError(int id) { CALLS.add("error " + id); }
        @Implementation protected static void WebSocketOnClose(int id, int code) { CALLS.add("close " + id + " " + code); }
        /**
         * size is the body's byte count, for example 5 for hello.
         */
        @Implementation protected static void WebSocketOnReceiveMessage(int id, String dest, byte[] body, int size) {
            CALLS.add("message " + id + " " + dest + " " + new String(body, StandardCharsets.UTF_8) + " " + size);
        }
    }

    /** A STOMP broker's bare minimum: records frames and answers CONNECT with CONNECTED. */
    static class Broker extends WebSocketServer {
        final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
        final CountDownLatch started = new CountDownLatch(1);
        volatile WebSocket client;

        /**
         * Port 0 lets the system pick a free port, which the test reads later with getPort().
         */
        Broker() { super(new InetSocketAddress("127.0.0.1", 0)); }
        @Override public void onStart() { started.countDown(); }
        /**
         * Keeps the latest connection so the test can push frames and close from the server side.
         */
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { client = conn; }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onMessage(WebSocket conn, String message) {
            frames.add(message);
            // The reply ends with the NUL byte that terminates every STOMP frame.
            if (message.startsWith("CONNECT\n")) conn.send("CONNECTED\nversion:1.1\n\n\0");
        }
        /**
         * Binary frames are decoded as UTF-8 into the same queue, so the test reads frames the
         * same way whichever kind the bridge sends.
         */
        @Override public void onMessage(WebSocket conn, ByteBuffer message) {
            frames.add(StandardCharsets.UTF_8.decode(message).toString());
        }
    }

    private Broker broker;

    private static String next(BlockingQueue<String> q) throws InterruptedException {
        String s = q.poll(5, TimeUnit.SECONDS);
        assertNotNull("timed out", s);
        return s;
    }

    @After
    public void tearDown() throws Exception {
        // broker is null if the test failed before creating it.
        if (broker != null) broker.stop(1000);
    }

    @Test
    public void stompOverWebSocket() throws Exception {
        // An activity must exist because the offline step later reads connectivity through
        // AppActivity.getActivity().
        Robolectric.buildActivity(AppActivity.class).setup();
        broker = new Broker();
        broker.start();
        assertTrue(broker.started.await(5, TimeUnit.SECONDS));

        WebSocketManager.wsOpen(1, "ws://127.0.0.1:" + broker.getPort() + "/stomp");
        assertEquals("open 1", next(CALLS));
        WebSocketManager.wsConnect(1);
        assertTrue(next(broker.frames).startsWith("CONNECT\n"));
        assertEquals("connect 1", next(CALLS));

        WebSocketManager.wsSubscribe(1, "/topic/room");
        // Subscribing twice to one destination sends two frames with ids sub-0 and sub-1, so ids
        // count per call, not per destination.
        WebSocketManager.wsSubscribe(1, "/topic/room");
        assertEquals("SUBSCRIBE\ndestination:/topic/room\nid:sub-0\n\n\0", next(broker.frames));
        assertTrue(next(broker.frames).contains("\nid:sub-1\n"));

        // The last two arguments add one header, receipt:r-1. Empty strings add no header.
        WebSocketManager.wsSendMessage(1, "/app/chat", "hi".getBytes(StandardCharsets.UTF_8), "receipt", "r-1");
        assertEquals("SEND\ndestination:/app/chat\ncontent-length:2\nreceipt:r-1\n\nhi\0", next(broker.frames));
        WebSocketManager.wsSendMessage(1, "/app/chat", "yo".getBytes(StandardCharsets.UTF_8), "", "");
        assertEquals("SEND\ndestination:/app/chat\ncontent-length:2\n\nyo\0", next(broker.frames));

        broker.client.send("MESSAGE\ndestination:/topic/room\n\nhello\0");
        assertEquals("message 1 /topic/room hello 5", next(CALLS));

        // A close from the broker with code 1000 is passed on to the native side. After that,
        // close(1) returns false.
        broker.client.close(1000);
        assertEquals("close 1 1000", next(CALLS));
        assertFalse(WebSocketManager.close(1));

        ConnectivityManager cm = (ConnectivityManager) AppActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, wsOpen reports an error with no open callback before it, and
        // close(2) returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebSocketManager.wsOpen(2, "ws://127.0.0.1:" + broker.getPort() + "/stomp");
        assertEquals("error 2", next(CALLS));
        assertFalse(WebSocketManager.close(2));
        assertTrue(CALLS.isEmpty());
    }
}
