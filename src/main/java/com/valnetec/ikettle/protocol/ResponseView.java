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

    /** @return SSID of the Wireless LAN settings. */
    public String getSsid() {
        // Each getter reads the builder field at call time.
        return oBuilder.ssid;
    }

    /** @return encryption code of the Wireless LAN settings. */
    public int getEncryption() {
        return oBuilder.encryption;
    }

    /** @return key format of the Wireless LAN settings. */
    public int getKeyFormat() {
        return oBuilder.keyFormat;
    }

    /** @return password of the Wireless LAN settings. */
    public String getPassword() {
        return oBuilder.password;
    }

    /** @return {@code true} when static IP settings were set on the builder. */
    public boolean isStaticIp() {
        return oBuilder.staticIp;
    }

    /** @return static IP address (may be {@code null}). */
    public String getIpAddress() {
        // Unset string fields read as null and unset ints as 0.
        return oBuilder.ipAddress;
    }

    /** @return netmask of the static IP settings. */
    public String getNetmask() {
        return oBuilder.netmask;
    }

    /** @return gateway of the static IP settings. */
    public String getGateway() {
        return oBuilder.gateway;
    }

    /** @return DNS server of the static IP settings. */
    public String getDns() {
        return oBuilder.dns;
    }

}
