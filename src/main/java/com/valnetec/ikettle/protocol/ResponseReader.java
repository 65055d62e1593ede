package com.valnetec.ikettle.protocol;

import com.valnetec.ikettle.AppLog;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Asynchronous reader that listens to the kettle's socket stream and forwards responses to a
 * {@link Callback}.
 *
 * <p>Implemented as a singleton. The class is responsible for interpreting raw characters into
 * {@link Response} objects before handing them to the caller-provided listener.</p>
 */
public class ResponseReader implements Runnable {

    //***************************************************************************
    // Static attributes
    //***************************************************************************

    private static ResponseReader instance;

    //***************************************************************************
    // Attributes
    //***************************************************************************

    private BufferedReader is;
    /**
     * Read when each response is delivered, so setListener redirects any response not yet handed
     * out.
     */
    private Callback listener;
    /**
     * Cleared by stop(). The loop checks it while waiting, while reading and before delivery.
     */
    private volatile boolean running;
    /**
     * The thread reading the current stream. A thread that start has replaced leaves its loop.
     */
    private volatile Thread reader;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    private ResponseReader() { }

    //***************************************************************************
    // Methods: getters / setters
    //***************************************************************************

    /**
     * Retrieve the shared {@link ResponseReader} instance.
     *
     * @return singleton accessor
     */
    public static ResponseReader getInstance() {
        // Created on first call. One instance serves every socket, with one listener at a time.
        if (instance == null) {
            instance = new ResponseReader();
        }
        return instance;
    }

    /** Swap the callback invoked whenever a response is received from the kettle.
     *
     * @param listener caller that will receive parsed {@link Response} objects
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Attach the reader to an existing input stream and register a callback listener.
     *
     * @param is       raw stream coming from the iKettle socket
     * @param listener callback that should be notified about each response
     */
    public void start(InputStream is, Callback listener) {
        // The flag is cleared, then set again below. Only the new thread reads, from the new
        // stream; an earlier thread sees it is no longer the reader and ends.
        stop();
        this.is = new BufferedReader(new InputStreamReader(is));
        this.listener = listener;
        running = true;
        reader = new Thread(this);
        reader.start();
    }

    /** Whether the calling thread is the reader of the current stream and not stopped. */
    private boolean isRunning() {
        return running && reader == Thread.currentThread();
    }

    /**
     * Stop the reader loop.
     */
    public void stop() {
        AppLog.debug("KETTLE.COMMS", "Stop requested");
        // Does not close the stream or interrupt the thread. An idle loop exits within about 500
        // ms.
        this.running = false;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Blocking loop executed on the reader thread. For each block of data received, the method
     * wraps the data in a {@link Response} object and forwards it to the registered callback. An
     * I/O error while reading results in {@link Response#hasError()} returning {@code true}.
     */
    @Override
    public void run() {
        AppLog.debug("KETTLE.COMMS", "Started");
        // Each thread keeps the stream it was started for.
        BufferedReader is = this.is;

        while (isRunning()) {

            // Wait until data is available
            try {
                // Polls every 500 ms instead of blocking in read, so stop() is noticed without
                // closing the stream.
                while(isRunning() && !is.ready()) {
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                // An error while waiting is only logged. The read below then surfaces it as a
                // failed response.
                AppLog.debug("KETTLE.COMMS", "IOException 1: " + e);
            }

            if (!isRunning()) {
                // Stop detected, leave the thread
                return;
            }

            Response response = new Response();
            try {
                // Collects whatever is buffered at this moment as one Response, so a response may
                // hold several lines or part of one.
                CharArrayWriter builder = new CharArrayWriter();

                int c;
                while (isRunning() && is != null && is.ready()) {
                    c = is.read();
                    // End of stream ends only this batch. The outer loop keeps polling until
                    // stopped.
                    if (c == -1) {
                        break;
                    }
                    builder.append((char)c);
                }
                response.setRawData(builder.toCharArray());
            } catch (IOException e) {
                AppLog.debug("KETTLE.COMMS", "IOException 2: " + e);
                response.markFailed();
            }

            response.onLine("KETTLE.COMMS");
            // Nothing is delivered after stop(), even if data was already read.
            if (isRunning() && listener != null) {
                listener.onResult(response);
            }
        }

        AppLog.debug("KETTLE.COMMS", "Ended");
    }

}
