package com.valnetec.ikettle.protocol;

import java.util.ArrayList;

/**
 * Parsed view of a TCP payload received from the iKettle socket.
 *
 * <p>Responses are created by {@link ResponseReader} and consumed by callback listeners. They
 * store both the raw characters and a list of trimmed lines.</p>
 */
public class Response {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    private final ArrayList<String> lines = new ArrayList<String>();

    /**
     * Null until setRawData runs. A Response built only by markFailed has no text or lines.
     */
    private char[] rawData;
    private String text;
    private boolean failed;
    private KettleError error;

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Populate {@link #lines} by splitting the raw response on {@code \r} characters.
     * Each part is trimmed and empty parts are dropped.
     */
    private void splitLines(String response) {
        lines.clear();
        if (response != null) {
            // Splits on carriage return only, then trimming drops the newline: "A\r\nB\r\n" gives
            // ["A","B"], while "A\nB" stays one line.
            String[] temp = response.split("\r");
            if (temp != null) {
                for (String t : temp) {
                    t = t.trim();
                    if (t.length() > 0) {
                        lines.add(t);
                    }
                }
            }
        }
    }

    /**
     * Hook called by {@link ResponseReader} after a response has been read; does nothing here.
     *
     * @param source tag of the caller
     */
    public void onLine(String source) {
    }

    /**
     * Store the raw data received from the socket and derive the structured fields.
     *
     * <p>Side effects:
     * <ul>
     * <li>Split the characters into {@link String} and {@link #lines}.</li>
     * <li>Parse potential error payloads (e.g. {@code +ERR=-4}) into {@link KettleError}.</li>
     * </ul>
     *
     * @param rawData buffer containing the TCP payload received from the kettle
     */
    protected void setRawData(char[] rawData) {
        this.rawData = rawData;
        this.text = new String(rawData);
        splitLines(this.text);
        // Only the first line is examined, so an error reply after other text is not detected.
        this.error = KettleError.fromResponse(getFirstLine());
    }

    /**
     * Whether the response indicates a failure.
     *
     * @return {@code true} when the iKettle reported an error or the response was marked failed
     */
    public boolean hasError() {
        // A +ERR first line counts as an error even when failed was never set.
        return failed || error != null;
    }

    /**
     * Manually mark the response as failed (used by the callers when sockets error out).
     *
     * @return this instance to allow method chaining
     */
    public Response markFailed() {
        failed = true;
        return this;
    }

    /** @return raw character buffer received from the socket. */
    public char[] getRawData() {
        return rawData;
    }

    /** @return the list of trimmed lines contained in this response. */
    public ArrayList<String> getLines() {
        // The live list, not a copy. Changes made by callers show in getFirstLine.
        return lines;
    }

    /** @return the first line of the response or {@code null} when no data was received. */
    public String getFirstLine() {
        return lines != null && lines.size() > 0 ? lines.get(0) : null;
    }

    /**
     * @return {@code true} when the first line starts with "+OK".
     */
    public boolean isOk() {
        String first = getFirstLine();
        // Prefix check on the first line only.
        return first != null && first.startsWith("+OK");
    }

    /** @return the original text received from the iKettle for debugging purposes. */
    @Override
    public String toString() {
        // Falls back to Object's identity text when no data was set.
        return text == null ? super.toString() : text;
    }

}
