package com.valnetec.ikettle.protocol;

/**
 * Enumeration of high-level iKettle commands and notifications.
 *
 * <p>Every constant maps to a telnet command string or asynchronous status response received
 * from the kettle. Callers can switch on the enum to identify which action needs to be
 * performed on the UI.</p>
 */
public enum Command {

    /**
     * Requests the current kettle status without altering state.
     */
    STATUS,

    /**
     * Set the heater to brew black tea at 100 °C.
     */
    BLACK_TEA_100,

    /**
     * Configure the kettle to brew coffee at 95 °C.
     */
    COFFEE_95,

    /**
     * Set the target temperature to brew green tea at 80 °C.
     */
    GREEN_TEA_80,

    /**
     * Configure the kettle to heat milk to 65 °C.
     */
    MILK_65,

    /**
     * Keep‑warm feature activated.
     */
    KEEP_WARM_ACTIVATED,

    /**
     * Keep‑warm feature deactivated.
     */
    KEEP_WARM_DEACTIVATED,

    /**
     * Power on the iKettle heater.
     */
    ON,

    /**
     * Power off the iKettle heater.
     */
    OFF,

    /**
     * Keep the water warm for five minutes after a heating cycle.
     */
    KEEP_WARM_5_MIN,

    /**
     * Keep the water warm for ten minutes after a heating cycle.
     */
    KEEP_WARM_10_MIN,

    /**
     * Keep the water warm for twenty minutes after a heating cycle.
     */
    KEEP_WARM_20_MIN,

    /**
     * Notified when the heating cycle is complete.
     */
    COMPLETED_HEATING_CYCLE,

    /**
     * Notified when heating completed and keep‑warm is active.
     */
    COMPLETED_HEATING_KEEP_WARM_ACTIVATED,

    /**
     * Notified when the keep‑warm timer expires.
     */
    COMPLETED_HEATING_KEEP_WARM_EXPIRED,

    /**
     * The kettle body was removed from its base.
     */
    KETTLE_BODY_REMOVED,

    /**
     * The kettle detected an over‑temperature condition.
     */
    KETTLE_OVERHEAT,

    /**
     * The temperature is too low.
     */
    TEMP_TOO_LOW;
}
