package com.valnetec.ikettle.protocol;

import com.valnetec.ikettle.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Thin wrapper around a TCP {@link Socket} used to exchange raw command strings with the iKettle.
 *
 * <p>This class exposes blocking {@code connect()} and {@code send()} operations.</p>
 */
public class KettleSocket {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    private Socket mSocket;
    /**
     * Created with autoflush, so each println goes out at once. Null while disconnected.
     */
    private PrintWriter mWriter;

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Start the asynchronous reader for the provided input stream and callback listener.
     *
     * @param in       raw input stream produced by the socket
     * @param listener callback receiving parsed {@link Response} objects
     */
    private void startReader(InputStream in, Callback listener) {
        // The reader is a singleton, so starting it for this socket ends delivery from any earlier
        // stream.
        ResponseReader reader = ResponseReader.getInstance();
        reader.setListener(listener);
        reader.start(in, listener);
    }

    /**
     * Close the socket, writer, and stop the background reader.
     */
    public void disconnect() {
        // The reader is stopped only when a socket exists. It leaves its loop on its next check of
        // the running flag.
        if (mSocket != null) {
            ResponseReader.getInstance().stop();
        }

        try {
            // Exceptions are ignored, including those from a null writer or socket, so disconnect
            // can be called in any state.
            mWriter.close();
        } catch (Exception e) {
        }
        try {
            mSocket.close();
        } catch (Exception e) {
        }
        mWriter = null;
        mSocket = null;
    }

    /**
     * Send a command line to the kettle.
     *
     * @param str command without line delimiter
     */
    public void send(String str) {
        // Always line-terminated. The reply goes to whichever listener the reader holds at that
        // moment.
        sendLine(str, true);
    }

    /**
     * Send a command line to the kettle.
     *
     * @param str command text
     * @param cr  currently unused; the line is always terminated
     */
    public void sendLine(String str, boolean cr) {
        AppLog.debug("KettleClient", "CMD> " + (str == null ? "<null>" : str));
        if (str != null) {
            // A null str is only logged and nothing is written.
            mWriter.println(str); // assume cr ON
        }
    }

    /**
     * Connect to the kettle and optionally register a listener to receive responses asynchronously.
     *
     * @param host      hostname or IP address as a string
     * @param port      TCP port number
     * @param timeout   blocking timeout in milliseconds (-1 for default)
     * @param listener  optional callback invoked for each parsed response
     * @return {@code true} when the socket connected successfully
     */
    public boolean connect(String host, int port, int timeout, Callback listener) {
        // An existing socket is closed first, which also stops the reader bound to it.
        if (mSocket != null) {
            disconnect();
        }
        try {
            // Converts IP address string in dot-decimal notation into InetAddress object.
            InetAddress ipAddress = InetAddress.getByName(host);
            InetSocketAddress socketAddress = new InetSocketAddress(ipAddress, port);
            mSocket = new Socket();
            mSocket.setKeepAlive(false);
            // Any negative timeout uses the untimed connect. 0 is passed through and also means no
            // limit.
            if (timeout > -1) {
                mSocket.connect(socketAddress, timeout);
            } else {
                mSocket.connect(socketAddress);
            }
            if (mSocket.isConnected()) {
                mWriter = new PrintWriter(mSocket.getOutputStream(), true);
                // The writer exists before the reader starts, so a listener reacting to the first
                // reply can already send.
                startReader(mSocket.getInputStream(), listener);
                return true;
            }
        } catch (SocketTimeoutException e) {
            // Every failure resets mSocket and mWriter to null, so the next call starts clean.
            disconnect();
        } catch (UnknownHostException ue) {
            disconnect();
        } catch (IOException e) {
            disconnect();
        } catch (Exception e) {
            disconnect();
        }
        return false;
    }

    /**
     * Connect to the kettle without imposing a custom socket timeout.
     *
     * @param host     hostname or IP address as a string
     * @param port     TCP port number
     * @param listener optional callback invoked for each parsed response
     * @return {@code true} when the socket connected successfully
     */
    public boolean connect(String host, int port, Callback listener) {
        return connect(host, port, -1, listener);
    }

}
