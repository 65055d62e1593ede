package com.valnetec.ikettle.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnetec.ikettle.Host;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kettle.KettleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol rules that setup and the control panel rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Builds a Response as if the text had arrived from the kettle, so parsing is checked without
     * a connection.
     */
    private static Response response(String text) {
        Response response = new Response();
        response.setRawData(text.toCharArray());
        return response;
    }

    @Test
    public void responsesSplitOnCarriageReturnsAndReadErrorsFromTheFirstLine() {
        // Lines split on "\r", are trimmed, and empty ones are dropped, so the "\r\n\r" run adds
        // no lines; a lone "\n", as in "A\nB", does not split, and both letters stay in one line.
        Response lines = response(" HELLOAPP \r\n\rsys status 0x5\r");
        assertEquals(Arrays.asList("HELLOAPP", "sys status 0x5"), lines.getLines());
        assertFalse(lines.hasError());
        assertEquals(1, response("A\nB").getLines().size());

        // Only the first line decides: "+ERR" after "+OK" is no error, and isOk needs the leading
        // plus sign.
        assertTrue(response("+ERR=-4\r").hasError());
        assertFalse(response("+OK\r+ERR=-4\r").hasError());
        assertTrue(response("+OK\r").isOk());
        assertFalse(response("OK\r").isOk());
        assertTrue(new Response().markFailed().hasError());
        assertNull(new Response().getFirstLine());
    }

    @Test
    public void kettleErrorsAreReadByTheirCode() {
        // The number after "+ERR=" picks the constant; -8 has none, and a non-number, a success
        // line or null all give null rather than throwing.
        assertEquals(KettleError.IMPROPER_PARAMETER, KettleError.fromResponse("+ERR=-4"));
        assertEquals(KettleError.SOCKET_CONNECTION_FAILED, KettleError.fromResponse("+ERR=-13"));
        assertNull(KettleError.fromResponse("+ERR=-8"));
        assertNull(KettleError.fromResponse("+ERR=x"));
        assertNull(KettleError.fromResponse("+OK"));
        assertNull(KettleError.fromResponse(null));
    }

    @Test
    public void statusLinesMapToCommands() {
        // A status line is matched whole: the "key=" form is a plain status answer, each hex code
        // maps to its command, and a trailing space already fails the match.
        assertEquals(Command.STATUS, CommandParser.parse("sys status key=c"));
        assertEquals(Command.BLACK_TEA_100, CommandParser.parse("sys status 0x100"));
        assertEquals(Command.MILK_65, CommandParser.parse("sys status 0x65"));
        assertEquals(Command.ON, CommandParser.parse("sys status 0x5"));
        assertEquals(Command.OFF, CommandParser.parse("sys status 0x0"));
        assertEquals(Command.KEEP_WARM_ACTIVATED, CommandParser.parse("sys status 0x11"));
        assertEquals(Command.KEEP_WARM_20_MIN, CommandParser.parse("sys status 0x8020"));
        assertEquals(Command.KETTLE_BODY_REMOVED, CommandParser.parse("sys status 0x1"));
        assertEquals(Command.KETTLE_OVERHEAT, CommandParser.parse("sys status 0x2"));
        assertEquals(Command.COMPLETED_HEATING_KEEP_WARM_EXPIRED, CommandParser.parse("sys status 0x4"));
        assertNull(CommandParser.parse("sys status 0x5 "));
        assertNull(CommandParser.parse(null));
    }

    @Test
    public void withoutEncryptionNoKeyIsSentAndDhcpSendsNoAddresses() throws Exception {
        // A capacity of one fits the single Response that sendRequest is expected to report; poll
        // waits up to ten seconds, so a hang fails the test instead of blocking it.
        BlockingQueue<Response> result = new ArrayBlockingQueue<>(1);
        ResponseBuilder settings = new ResponseBuilder().setSsid("Open").setEncryption(0).setPassword("");
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.1", 1000)) {
            KettleController.getInstance().sendRequest(settings.build(), result::add);
            assertFalse(result.poll(10, TimeUnit.SECONDS).hasError());
            assertEquals(Arrays.asList("WPRT", "SSID", "ENCRY", "NIP", "WEBS", "PMTF", "PASS"), new ArrayList<>(kettle.settings().keySet()));
            assertEquals("0", kettle.settings().get("NIP"));
        } finally {
            Host.disconnect();
        }
    }

    /** The live threads running a response reader's loop. */
    private static Set<Thread> readers() {
        // Scans every live thread's stack for a ResponseReader frame, so a reader counts whether
        // it is running or blocked inside its loop.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(ResponseReader.class.getName())))
                .map(thread -> thread.getKey()).collect(Collectors.toSet());
    }

    @Test
    public void aQuickReconnectLeavesOneReader() throws Exception {
        // Readers left alive by earlier tests are removed from the count below, so only threads
        // started here are counted.
        Set<Thread> before = readers();
        KettleSocket socket = new KettleSocket();
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.1", 1000)) {
            // Two connects back to back: the second must replace the first connection's reader,
            // not add a second one.
            socket.connect("127.0.0.1", 2000, response -> { });
            socket.connect("127.0.0.1", 2000, response -> { });
            // Gives new reader threads time to start before counting.
            Thread.sleep(600);
            Set<Thread> started = readers();
            started.removeAll(before);
            assertEquals(1, started.size());
        } finally {
            socket.disconnect();
        }
    }
}
