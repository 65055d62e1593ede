package com.valnetec.ikettle.protocol;

/**
 * Builder responsible for assembling {@link ResponseView} instances. Each call returns
 * {@code this} so multiple values can be set before {@link #build()}.
 */
public class ResponseBuilder {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    /** Text value. */
    String text;
    /** Numeric code. */
    int code;
    /** Integer value. */
    int value;
    /** Label value. */
    String label;
    /** SSID of the Wireless LAN settings. */
    String ssid;
    /** Password of the Wireless LAN settings. */
    String password;
    /** Security mode of the Wireless LAN settings. */
    String security;
    /** Encryption key or algorithm string. */
    String key;
    /** Set once {@link #setConfig(String, String, String, String)} has been called. */
    boolean configured = false;

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Reset the configured flag.
     *
     * @return this builder for chaining
     */
    public ResponseBuilder reset() {
        // Clears only the flag. The stored SSID, password, security and key stay until setConfig
        // is called again.
        configured = false;
        return this;
    }

    /** Set the numeric {@code code}. */
    public ResponseBuilder setCode(int code) {
        this.code = code;
        return this;
    }

    /** Set the integer {@code value}. */
    public ResponseBuilder setValue(int value) {
        this.value = value;
        return this;
    }

    /** Set the textual {@code label}. */
    public ResponseBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Set the {@code text} value. */
    public ResponseBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Populate Wireless LAN credentials and mark the configuration as set.
     *
     * @param ssid     network SSID
     * @param password network password (may be {@code null})
     * @param security security protocol name
     * @param key      encryption key or token
     */
    public ResponseBuilder setConfig(String ssid, String password, String security, String key) {
        // All four values are replaced together, including with null.
        this.configured = true;
        this.ssid = ssid;
        this.password = password;
        this.security = security;
        this.key = key;
        return this;
    }

    /**
     * Create a {@link ResponseView} over this builder.
     */
    public ResponseView build() {
        // Every view from this builder shares its state. build() takes no snapshot.
        return new ResponseView(this);
    }

}
