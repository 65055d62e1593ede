package com.valnetec.ikettle.protocol;

/**
 * Builder responsible for assembling {@link ResponseView} instances. Each call returns
 * {@code this} so multiple values can be set before {@link #build()}.
 */
public class ResponseBuilder {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    /** SSID of the Wireless LAN settings. */
    String ssid;
    /** Encryption code of the Wireless LAN settings. */
    int encryption;
    /** Key format of the Wireless LAN settings. */
    int keyFormat;
    /** Password of the Wireless LAN settings. */
    String password;
    /** Static IP address. */
    String ipAddress;
    /** Netmask of the static IP settings. */
    String netmask;
    /** Gateway of the static IP settings. */
    String gateway;
    /** DNS server of the static IP settings. */
    String dns;
    /** Set once {@link #setStaticIp(String, String, String, String)} has been called. */
    boolean staticIp = false;

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Reset the static IP flag.
     *
     * @return this builder for chaining
     */
    public ResponseBuilder reset() {
        // Clears only the flag. The stored IP address, netmask, gateway and DNS stay until
        // setStaticIp is called again.
        staticIp = false;
        return this;
    }

    /** Set the {@code encryption} code. */
    public ResponseBuilder setEncryption(int encryption) {
        this.encryption = encryption;
        return this;
    }

    /** Set the {@code keyFormat}. */
    public ResponseBuilder setKeyFormat(int keyFormat) {
        this.keyFormat = keyFormat;
        return this;
    }

    /** Set the {@code password}. */
    public ResponseBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    /** Set the {@code ssid}. */
    public ResponseBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    /**
     * Populate the static IP settings and mark them as set.
     *
     * @param ipAddress IP address
     * @param netmask   netmask
     * @param gateway   gateway
     * @param dns       DNS server
     */
    public ResponseBuilder setStaticIp(String ipAddress, String netmask, String gateway, String dns) {
        // All four values are replaced together, including with null.
        this.staticIp = true;
        this.ipAddress = ipAddress;
        this.netmask = netmask;
        this.gateway = gateway;
        this.dns = dns;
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
