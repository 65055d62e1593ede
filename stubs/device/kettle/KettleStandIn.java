/*
 * Kettle stand-in: a device this machine lacks, played on loopback for the app, written from the
 * app's own calls. Port 2000 takes the command lines (HELLOKETTLE, "get sys status", "set sys
 * output 0x..."), port 23 the Wi-Fi module's telnet settings (password, then AT+ commands). It
 * keeps its state, answers from it and prints every line it is sent. Lines end with "\r".
 *
 * Run: java stubs/device/kettle/KettleStandIn.java [address [boil seconds]]   (port 23 needs root)
 */
package kettle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class KettleStandIn implements Closeable {

    /** Status bits, as the app reads them from the status character: bit 5 down to bit 0. */
    public static final int ON = 1, KEEP_WARM = 2, T65 = 4, T80 = 8, T95 = 16, T100 = 32;
    private static final int TEMPERATURES = T65 | T80 | T95 | T100;
    private static final Pattern ADDRESS = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");

    private final ServerSocket commands;
    private final ServerSocket telnet;
    /** The threads that accept on the two ports; a port is free once its thread has ended. */
    private final Thread[] acceptors;
    private final long boilMillis;
    private int state;
    private int boils;
    private int keepWarmMinutes = 5;
    private String password = "000000";
    /** The Wi-Fi module's settings as it was last sent them, by AT command name. */
    private final Map<String, String> settings = new LinkedHashMap<>();

    public KettleStandIn(String address, long boilMillis) throws IOException {
        this.boilMillis = boilMillis;
        InetAddress host = InetAddress.getByName(address);
        commands = listen(host, 2000);
        try {
            telnet = listen(host, 23);
        } catch (IOException e) {
            commands.close();
            throw e;
        }
        acceptors = new Thread[] {accept(commands, false), accept(telnet, true)};
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        long boil = args.length > 1 ? Long.parseLong(args[1]) * 1000 : 5000;
        new KettleStandIn(address, boil);
        System.out.println("kettle stand-in on " + address + ": ports 2000 and 23");
        Thread.sleep(Long.MAX_VALUE);
    }

    public synchronized int state() {
        return state;
    }

    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(settings);
    }

    @Override
    public void close() throws IOException {
        commands.close();
        telnet.close();
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static ServerSocket listen(InetAddress host, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        return server;
    }

    private Thread accept(ServerSocket server, boolean isTelnet) {
        return daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> session(client, isTelnet));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void session(Socket client, boolean isTelnet) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            boolean loggedIn = false;
            if (isTelnet) {
                // a moment, as the module takes, before its prompt
                Thread.sleep(100);
                reply(out, "Please enter password:");
            }
            String line;
            while ((line = readLine(in)) != null) {
                System.out.println("kettle " + socket.getLocalPort() + " < " + line);
                if (!isTelnet) {
                    command(line, out);
                } else if (!loggedIn) {
                    loggedIn = line.equals(password);
                    reply(out, loggedIn ? "+OK" : "+ERR=-5");
                } else if (line.equals("AT+Z")) {
                    System.out.println("kettle settings: " + settings());
                    return;
                } else {
                    reply(out, atCommand(line));
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the connection
        }
    }

    /** A line ends at "\r" or "\n"; empty lines are skipped. Null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\r' || c == '\n') {
                if (line.length() > 0) {
                    return line.toString();
                }
            } else {
                line.append((char) c);
            }
        }
        return null;
    }

    private static synchronized void reply(OutputStream out, String line) throws IOException {
        System.out.println("kettle > " + line);
        out.write((line + "\r").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private void command(String line, OutputStream out) throws IOException {
        String answer;
        synchronized (this) {
            switch (line) {
                case "HELLOKETTLE": answer = "HELLOAPP"; break;
                case "get sys status": answer = "sys status key=" + (char) state; break;
                case "set sys output 0x4": answer = boil(out); break;
                case "set sys output 0x0": state = 0; answer = "sys status 0x0"; break;
                case "set sys output 0x80": answer = temperature(T100, "100"); break;
                case "set sys output 0x2": answer = temperature(T95, "95"); break;
                case "set sys output 0x4000": answer = temperature(T80, "80"); break;
                case "set sys output 0x200": answer = temperature(T65, "65"); break;
                case "set sys output 0x8":
                    state ^= KEEP_WARM;
                    answer = (state & KEEP_WARM) != 0 ? "sys status 0x11" : "sys status 0x10";
                    break;
                case "set sys output 0x8005": keepWarmMinutes = 5; answer = "sys status 0x8005"; break;
                case "set sys output 0x8010": keepWarmMinutes = 10; answer = "sys status 0x8010"; break;
                case "set sys output 0x8020": keepWarmMinutes = 20; answer = "sys status 0x8020"; break;
                default: return;
            }
        }
        reply(out, answer);
    }

    private String temperature(int bit, String degrees) {
        state = (state & ~TEMPERATURES) | bit;
        return "sys status 0x" + degrees;
    }

    /** Starts a boil at the chosen temperature (100 °C when none is); it ends with "sys status 0x3". */
    private String boil(OutputStream out) {
        if ((state & TEMPERATURES) == 0) {
            state |= T100;
        }
        state |= ON;
        int boil = ++boils;
        daemon(() -> {
            try {
                Thread.sleep(boilMillis);
                synchronized (this) {
                    if (boil != boils || (state & ON) == 0) {
                        return;
                    }
                    state &= ~ON;
                }
                reply(out, "sys status 0x3");
            } catch (IOException | InterruptedException e) {
                // the app is gone
            }
        });
        return "sys status 0x5";
    }

    /** Answers one AT command: "+OK", or "+ERR=" with the module's code for what it can't take. */
    private synchronized String atCommand(String line) {
        int equals = line.indexOf('=');
        String name = line.substring(0, equals < 0 ? line.length() : equals);
        String value = equals < 0 ? "" : line.substring(equals + 1);
        if (!name.startsWith("AT+")) {
            return "+ERR=-1";
        }
        boolean valid;
        switch (name) {
            case "AT+WPRT": case "AT+WEBS": valid = value.matches("[01]"); break;
            case "AT+PMTF": valid = true; break;
            case "AT+SSID": valid = value.length() > 0 && value.length() <= 32; break;
            case "AT+ENCRY": valid = value.matches("[03456]"); break;
            case "AT+KEY": valid = value.matches("1,0,.{8,63}") || value.matches("0,0,\\p{XDigit}{64}"); break;
            case "AT+NIP": valid = value.equals("0") || value.matches("1(," + ADDRESS + "){4}"); break;
            case "AT+PASS": valid = value.matches("\\d{6}"); break;
            default: return "+ERR=-2";
        }
        if (!valid) {
            return "+ERR=-4";
        }
        if (name.equals("AT+PASS")) {
            password = value;
        }
        settings.put(name.substring(3), value);
        return "+OK";
    }
}
