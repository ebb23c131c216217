/*
 * Listens on a loopback port and, for each accepted connection, opens a socket to the target port.
 * A pool task copies the server's bytes back unchanged, while relay reads each request head,
 * rewrites its target with fix and forwards exactly the body that follows. close stops accepting,
 * closes every socket still tracked in open and interrupts the pool's tasks.
 */
package stubs.overlay;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The port the overlay stub listens on. It relays each connection to the JDK HttpServer behind
 * it, percent-encoding the characters of a request target that java.net.URI refuses. The SDK
 * sends such targets (segmentations?categories=["element","view"]), and Java's
 * HttpURLConnection passes them on raw, which HttpServer would answer with 400 before any
 * handler runs. Everything else, request heads and bodies and the whole reply, passes unchanged.
 */
final class LenientFront {
    private static final String REFUSED = "\"<>\\^`{|}[] ";
    private static final Pattern CONTENT_LENGTH = Pattern.compile("\r\ncontent-length:[ \t]*(\\d+)");
    private static final Pattern CHUNKED = Pattern.compile("\r\ntransfer-encoding:[^\r]*chunked");

    private final ServerSocket socket;
    private final int target;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "overlay-stub-front");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    LenientFront(int port, int target) throws IOException {
        this.target = target;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool.execute(this::acceptLoop);
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        Socket server = null;
        open.add(client);
        try {
            server = new Socket(InetAddress.getLoopbackAddress(), target);
            open.add(server);
            Socket s = server;
            pool.execute(() -> {
                try {
                    s.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException ignored) {
                    // connection ended
                } finally {
                    closeQuietly(client);
                }
            });
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = server.getOutputStream();
            String head;
            while ((head = readHead(in)) != null) {
                int eol = head.indexOf("\r\n");
                String[] line = head.substring(0, eol < 0 ? head.length() : eol).split(" ", 3);
                if (line.length == 3) {
                    head = line[0] + " " + fix(line[1]) + " " + line[2] + (eol < 0 ? "" : head.substring(eol));
                }
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                copyBody(head.toLowerCase(Locale.ROOT), in, out);
                out.flush();
            }
            server.shutdownOutput();
        } catch (IOException ignored) {
            // connection ended
        } finally {
            open.remove(client);
            if (server != null) {
                open.remove(server);
            }
        }
    }

    /** Request line and headers up to and including the blank line; null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        int state = 0;
        while ((c = in.read()) >= 0) {
            if (b.size() == 0 && (c == '\r' || c == '\n')) {
                continue; // stray line breaks between requests
            }
            b.write(c);
            // state counts how many bytes of the closing CRLF CRLF have been matched so far, and
            // any other byte resets it to 0; "Host: x\r\n\r\n" reaches 4 on its last byte.
            state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
            if (state == 4) {
                return b.toString(StandardCharsets.ISO_8859_1);
            }
        }
        return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static void copyBody(String head, InputStream in, OutputStream out) throws IOException {
        if (CHUNKED.matcher(head).find()) {
            while (true) {
                String sizeLine = readLine(in);
                out.write((sizeLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    String trailer;
                    do {
                        trailer = readLine(in);
                        out.write((trailer + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    } while (!trailer.isEmpty());
                    return;
                }
                // Each chunk's data ends with CRLF, so a size line of "1a" copies 26 plus 2 bytes.
                copy(in, out, size + 2L);
            }
        }
        Matcher m = CONTENT_LENGTH.matcher(head);
        if (m.find()) {
            copy(in, out, Long.parseLong(m.group(1)));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0) {
            throw new IOException("end of stream inside a chunked body");
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("end of stream inside a body");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    /** Percent-encodes what java.net.URI refuses; a '%' not starting an escape becomes %25. */
    static String fix(String target) {
        StringBuilder sb = new StringBuilder(target.length());
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c == '%' && i + 2 < target.length()
                    && isHex(target.charAt(i + 1)) && isHex(target.charAt(i + 2));
            if (c < 0x21 || c > 0x7e || REFUSED.indexOf(c) >= 0 || (c == '%' && !escape)) {
                // For example, '[' becomes %5B and "%zz" becomes %25zz.
                sb.append('%').append(String.format("%02X", (int) c & 0xff));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
