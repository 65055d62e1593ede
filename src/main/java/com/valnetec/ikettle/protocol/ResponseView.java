package com.valnetec.ikettle.protocol;

/**
 * Read-only view over a {@link ResponseBuilder}.
 */
public class ResponseView {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    private ResponseBuilder oBuilder;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    /**
     * Wrap a builder instance so that it is exposed as a read-only view.
     *
     * @param builder builder populated by parsers or publishers
     */
    ResponseView(ResponseBuilder builder) {
        // Holds the builder itself, not a copy, so setters called after build() show through this
        // view.
        this.oBuilder = builder;
    }

    //***************************************************************************
    // Methods: getters / setters
    //***************************************************************************

    /** @return text stored in the builder. */
    public String getText() {
        // Each getter reads the builder field at call time.
        return oBuilder.text;
    }

    /** @return numeric code stored in the builder. */
    public int getCode() {
        return oBuilder.code;
    }

    /** @return integer value stored in the builder. */
    public int getValue() {
        return oBuilder.value;
    }

    /** @return label stored in the builder. */
    public String getLabel() {
        return oBuilder.label;
    }

    /** @return {@code true} when Wireless LAN settings were set on the builder. */
    public boolean isConfigured() {
        return oBuilder.configured;
    }

    /** @return SSID of the Wireless LAN settings. */
    public String getSsid() {
        return oBuilder.ssid;
    }

    /** @return Password of the Wireless LAN settings (may be {@code null}). */
    public String getPassword() {
        // Unset string fields read as null and unset ints as 0.
        return oBuilder.password;
    }

    /** @return Security mode of the Wireless LAN settings. */
    public String getSecurity() {
        return oBuilder.security;
    }

    /** @return Encryption key or additional credential. */
    public String getKey() {
        return oBuilder.key;
    }

}
