package com.valnetec.ikettle.protocol;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Simple parser that maps iKettle responses to {@link Command} enumeration values.
 *
 * <p>Commands are registered with the raw string representation provided on the wire.</p>
 */
public class CommandParser {

    //***************************************************************************
    // Static attributes
    //***************************************************************************

    private static CommandParser instance;

    //***************************************************************************
    // Attributes
    //***************************************************************************

    private final LinkedHashMap<Command, String> commands = new LinkedHashMap<Command, String>();

    //***************************************************************************
    // Constructors
    //***************************************************************************

    private CommandParser() {
        // Defaults are registered once, when the singleton is first built.
        registerDefaults();
    }

    //***************************************************************************
    // Methods: getters / setters
    //***************************************************************************

    /**
     * Convert the given iKettle status string to its matching {@link Command}.
     *
     * @param command string as received from the iKettle
     * @return matching command or {@code null} when not registered
     */
    public static Command parse(String command) {
        return getInstance().find(command);
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Singleton accessor used by {@link #parse(String)}.
     *
     * @return shared {@link CommandParser} instance
     */
    private static CommandParser getInstance() {
        if (instance == null) {
            instance = new CommandParser();
        }
        return instance;
    }

    /**
     * Register a mapping between the given {@link Command} and the raw string that the device
     * reports. Any {@code <CR>} markers are stripped before registration.
     *
     * @param command mapped enumeration value
     * @param key     iKettle status string to match
     */
    private void register(Command command, String key) {
        // Removes the literal text "<CR>", not carriage-return characters, so keys match the
        // trimmed lines Response produces.
        key = key.replace("<CR>", "");
        // Keyed by Command, so registering a Command again replaces its string. find searches the
        // values linearly.
        commands.put(command, key);
    }

    /**
     * Utility comparing two non-null strings for equality.
     *
     * @param s1 first value
     * @param s2 second value
     * @return {@code true} when both strings are non-null and equal
     */
    private boolean matches(String s1, String s2) {
        // Null on either side counts as no match, so parse(null) returns null.
        return s1 != null && s2 != null ? s1.equals(s2) : false;
    }

    /**
     * Locate the registered {@link Command} matching the provided string.
     *
     * @param command string to match
     * @return matching command or {@code null} when none is registered
     */
    private Command find(String command) {
        // Any line starting with "sys status key=" is STATUS before the table is consulted.
        if (isStatusLine(command)) {
            return Command.STATUS;
        }
        // The table keeps the order of registration, so when several Commands share a string,
        // the first one registered is returned.
        Iterator<Command> iterator = commands.keySet().iterator();
        while (iterator.hasNext()) {
            Command key = iterator.next();
            String val = commands.get(key);
            // Exact, case-sensitive match: "sys status 0x5 " with a trailing space would not
            // match.
            if (matches(val, command)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Populate the default mapping between known kettle responses and {@link Command} values.
     */
    private void registerDefaults() {
        register(Command.BLACK_TEA_100, "sys status 0x100<CR>");
        register(Command.COFFEE_95, "sys status 0x95<CR>");
        register(Command.GREEN_TEA_80, "sys status 0x80<CR>");
        register(Command.MILK_65, "sys status 0x65<CR>");
        register(Command.KEEP_WARM_ACTIVATED, "sys status 0x11<CR>");
        register(Command.KEEP_WARM_DEACTIVATED, "sys status 0x10<CR>");
        register(Command.ON, "sys status 0x5<CR>");
        register(Command.OFF, "sys status 0x0<CR>");
        register(Command.KEEP_WARM_5_MIN, "sys status 0x8005<CR>");
        register(Command.KEEP_WARM_10_MIN, "sys status 0x8010<CR>");
        register(Command.KEEP_WARM_20_MIN, "sys status 0x8020<CR>");
        // "sys status 0x3" is registered for three Commands: COMPLETED_HEATING_CYCLE,
        // COMPLETED_HEATING_KEEP_WARM_ACTIVATED and TEMP_TOO_LOW.
        register(Command.COMPLETED_HEATING_CYCLE, "sys status 0x3<CR>");
        register(Command.COMPLETED_HEATING_KEEP_WARM_ACTIVATED, "sys status 0x3<CR>");
        register(Command.COMPLETED_HEATING_KEEP_WARM_EXPIRED, "sys status 0x4<CR>");
        register(Command.KETTLE_BODY_REMOVED, "sys status 0x1<CR>");
        register(Command.KETTLE_OVERHEAT, "sys status 0x2<CR>");
        register(Command.TEMP_TOO_LOW, "sys status 0x3<CR>");
    }

    /**
     * Determine whether the line corresponds to a periodic status report.
     */
    private boolean isStatusLine(String command) {
        return command != null && command.startsWith("sys status key=");
    }

}
