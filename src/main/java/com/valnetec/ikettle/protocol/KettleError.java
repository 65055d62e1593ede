package com.valnetec.ikettle.protocol;

/**
 * Error codes returned by the iKettle when responding to failed commands.
 *
 * <p>Error replies arrive as strings in the form {@code +ERR=-4};
 * {@link #fromResponse(String)} maps them to the matching value.</p>
 */
public enum KettleError {
    // Command and parameter validation errors (negative codes -1 to -7)

    /**
     * Command format is incorrect.
     */
    IMPROPER_COMMAND_FORMAT(-1, "Improper command format"),

    /**
     * Command is not supported.
     */
    COMMAND_NOT_SUPPORTED(-2, "Command not supported"),

    /**
     * Command contains an invalid operational symbol.
     */
    IMPROPER_OPERATIONAL_SYMBOL(-3, "Improper operational symbol"),

    /**
     * Command parameter is invalid.
     */
    IMPROPER_PARAMETER(-4, "Improper parameter"),

    /**
     * Command is not permitted.
     */
    NOT_PERMITTED(-5, "Not permitted"),

    /**
     * Not enough memory for the requested operation.
     */
    LACK_OF_MEMORY(-6, "Lack of memory"),

    /**
     * Flash memory error.
     */
    FLASH_MEMORY_ERROR(-7, "Flash memory error"),

    // Network join and socket errors (negative codes -10 to -13)

    /**
     * Device failed to join the configured wireless network.
     */
    JOIN_FAILED(-10, "Join failed"),

    /**
     * No socket is available.
     */
    NO_AVAILABLE_SOCKET(-11, "No available socket"),

    /**
     * Attempt to operate on a socket with an invalid number.
     */
    IMPROPER_SOCKET_VALUE(-12, "Improper socket value"),

    /**
     * Could not establish a socket connection.
     */
    SOCKET_CONNECTION_FAILED(-13, "Socket connection failed");

    private final int mCode;
    private final String mMessage;

    /**
     * Construct an error value from its wire code and default English description.
     *
     * @param code    negative integer code reported by the iKettle
     * @param message human‑readable description
     */
    private KettleError(int code, String message) {
        // Codes are negative and unique across constants, which fromResponse relies on to return a
        // single match.
        mCode = code;
        mMessage = message;
    }

    /**
     * Numeric error code provided by the iKettle.
     *
     * @return negative integer code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Interpret a raw response string of the form {@code +ERR=<code>} and return the matching
     * {@code KettleError}, if any. Returns {@code null} for strings that cannot be parsed or
     * for unknown codes.
     *
     * @param raw line received from the iKettle
     * @return the corresponding error or {@code null}
     */
    public static KettleError fromResponse(String raw) {
        try {
            // Skips the first five characters without checking them, so only the prefix length
            // matters: "+ERR=-4" gives "-4".
            String val = raw.substring("+ERR=".length());
            // Non-numeric text, a string shorter than the prefix, or a null raw all throw and end
            // in null.
            int code = Integer.parseInt(val);

            // Linear scan. Codes with no constant, such as -8 or -9, give null.
            for (KettleError err : KettleError.values()) {
                if (err.getCode() == code) {
                    return err;
                }
            }
        } catch (Exception e) {}
        return null;
    }

}
