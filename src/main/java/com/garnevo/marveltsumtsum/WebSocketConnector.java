/*
 * Runs the STOMP protocol over one WebSocket on behalf of native code, reporting every event under
 * the wsId given to the constructor. open creates the client, whose listener forwards to this
 * object, and onOpen sets isOpen. Until isOpen is set, connect, subscribe and send drop their
 * frames silently. Incoming frames are parsed in onMessage: MESSAGE and CONNECTED frames, together
 * with open, close and error events, go to WebSocketManager.
 */
package com.garnevo.marveltsumtsum;

import android.util.Log;

import com.garnevo.marveltsumtsum.mushup.koush.WebSocketClient;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class WebSocketConnector {

    static final String TAG = "WebSocketConnector";

    private WebSocketClient ws;
    private URI uri;
    /**
     * Always this object; the client listener and the error paths route through it.
     */
    private WebSocketConnector delegate;

    private final byte LineFeed = 10;
    private final byte NullChar = 0;

    private int wsId;
    private boolean isOpen = false;

    /**
     * Counter for "sub-N" subscription ids, reset to 0 by the constructor and by open.
     */
    private int id;

    /**
     * The argument becomes wsId; the field id is the subscription counter, not this connection's
     * id.
     */
    public WebSocketConnector(int id) {
        wsId = id;
        delegate = this;
        this.id = 0;
    }

    /**
     * isOpen is cleared first so that later sends are dropped, and a failure in disconnect is
     * reported through onError instead of being thrown.
     */
    public void close() {
        Log.d(TAG, "close");
        isOpen = false;

        try {
            ws.disconnect();
        } catch (Exception e) {
            delegate.onError("websocket close error");
        }
    }

    /**
     * Builds a CONNECT frame with login and passcode headers and accepted versions 1.1 and 1.0,
     * ended by a blank line and a null byte. The server's CONNECTED reply is handled in onMessage.
     */
    public void connect() {
        Log.d(TAG, "connect");

        StringBuffer connectStr = new StringBuffer();
        connectStr.append( "CONNECT\n" ) ;

        connectStr.append( "login" ) ;
        connectStr.append( ':' ) ;
        connectStr.append( "user1" ) ;
        connectStr.append( '\n' ) ;

        connectStr.append( "passcode" ) ;
        connectStr.append( ':' ) ;
        connectStr.append( "xyz" ) ;
        connectStr.append( '\n' ) ;

        connectStr.append( "accept-version" ) ;
        connectStr.append( ':' ) ;
        connectStr.append( "1.1,1.0" ) ;
        connectStr.append( '\n' ) ;

        connectStr.append( '\n' ) ;
        connectStr.append( '\0' ) ;

        try {
            if (isOpen) {
                ws.send(connectStr.toString());
            }
        } catch(Exception e) {
            delegate.onError("websocket stomp connect error");
        }
    }

    public void onClose(int code, String reason) {
        // close runs first; WebSocketManager.onClose then removes the registry entry and notifies
        // native code.
        this.close();
        WebSocketManager.onClose(wsId, code);
    }

    public void onError(String str) {
        Log.d(TAG, str);
        WebSocketManager.onError(wsId);
    }

    /**
     * Reads lines until the first empty line: the first line is the command and each later line is
     * a name:value header. A header line with no colon throws, and the frame is then reported as
     * an error and dropped. Only the text between the first and second colons is kept as the
     * value.
     */
    public void onMessage(byte[] message) {
        int size = message.length;
        int index = 0;
        String command = null;
        Map<String,String> header = new HashMap<String,String>();
        try {
            // 空行までコマンドとヘッダーを取得する
            while(index < size && message[index] != LineFeed) {
                // Finds the LF that ends the current line; index is set to that LF, and the
                // index++ below moves it to the start of the next line.
                for(int pos = index + 1; pos < size; pos++) {
                    if (message[pos] == LineFeed) {
                        String line = new String(Arrays.copyOfRange(message, index, pos), "UTF-8");

                        if (command != null) {
                            String[] values = line.split(":");
                            header.put(values[0], values[1]);
                        } else {
                            command = line;
                        }

                        index = pos;
                        break;
                    }
                }
                index++;
            }

        } catch (Exception e) {
            this.onError("onMessage parse error " + e.getMessage());
            return;
        }

        // コマンド行のないフレームは無視する
        if (command == null) {
            return;
        }

        if (command.equals("MESSAGE")) {
            String destination = header.get("destination");
            // index is at the LF of the blank line, and the last byte is left out as the null
            // terminator. For "MESSAGE\ndestination:/a\n\nBODY\0" (29 bytes), the LFs fall at 7,
            // 22 and 23, so the body is bytes 24 to 27, "BODY".
            byte[] body = Arrays.copyOfRange(message, index+1, size-1);
            WebSocketManager.onReceiveMessage(wsId, destination, body);
        } else if (command.equals("CONNECTED")) {
            WebSocketManager.onConnect(wsId);
        }
    }

    public void onOpen() {
        isOpen = true;
        WebSocketManager.onOpen(wsId);
    }

    public void open(String url) {
        Log.d(TAG, "open " + url);
        List<BasicNameValuePair> extraHeaders = Arrays.asList(
        );
        // A new connection starts subscription ids again from sub-0.
        id = 0;
        uri = URI.create(url);
        ws = new WebSocketClient(uri, new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                delegate.onOpen();
            }

            @Override
            public void onMessage(String message) {
                byte[] utf8 = null;
                try {
                    // Text frames are converted to UTF-8 bytes so that the same byte parser
                    // handles both kinds of frame.
                    utf8 = message.getBytes("UTF-8");
                } catch(UnsupportedEncodingException e) {
                    this.onError(e);
                }
                delegate.onMessage(utf8);
            }

            @Override
            public void onMessage(byte[] data) {
                delegate.onMessage(data);
            }

            @Override
            public void onDisconnect(int code, String reason) {
                delegate.onClose(code, reason);
            }

            @Override
            public void onError(Exception error) {
                delegate.onError("websocket error " + error.getMessage());
            }

        }, extraHeaders);
        ws.connect();
    }

    /**
     * Builds a SEND frame: a destination header, content-length set to the body's byte count, an
     * optional extra header when headerName is non-empty, a blank line, the raw body bytes and a
     * null byte.
     */
    public void send(String destination, byte[] message, String headerName, String headerValue) {
        try {
            StringBuffer str = new StringBuffer();
            str.append("SEND\n");

            str.append("destination").append( ':' );
            str.append( destination ).append( '\n' );

            str.append("content-length").append( ':' );
            str.append( message.length ).append( '\n' );
            if (headerName != null && headerName.length() > 0) {
                str.append( headerName ).append( ':' ).append( headerValue ).append( '\n' );
            }
            str.append('\n');

            byte[] header = str.toString().getBytes("UTF-8");

            // The +1 makes room for the null terminator; for example, a 40-byte header and a
            // 5-byte body give 46 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(header.length + message.length + 1);
            buffer.put(header);
            buffer.put(message);
            buffer.put(NullChar);

            if (isOpen) {
                // Sent as a binary frame, while connect and subscribe send text frames.
                ws.send(buffer.array());
            }
        } catch(Exception e) {
            delegate.onError("websocket stomp send error");
        }
    }

    public void subscribe(String destination) {

        StringBuffer msg = new StringBuffer();
        msg.append( "SUBSCRIBE\n" ) ;

        msg.append( "destination" ) ;
        msg.append( ':' ) ;
        msg.append( destination ) ;
        msg.append( '\n' ) ;

        msg.append( "id" ) ;
        msg.append( ':' ) ;
        msg.append( "sub-" ) ;
        // The counter grows even when the frame is not sent, so the first subscribe after open
        // uses sub-0, the next sub-1, and so on.
        msg.append( "" + (id++) ) ;
        msg.append( '\n' ) ;

        msg.append( '\n' ) ;
        msg.append( '\0' ) ;

        try {
            if (isOpen) {
                ws.send(msg.toString());
            }
        } catch(Exception e) {
            delegate.onError("websocket stomp subscribe error");
        }
    }
}
