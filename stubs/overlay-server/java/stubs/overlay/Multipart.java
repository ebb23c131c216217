/*
 * Splits a multipart/form-data body at its boundary, but finds a delimiter anywhere in the bytes,
 * whereas the multipart standard counts one only at the start of a line, so content holding the
 * boundary string mid-line ends its part there.
 */
package stubs.overlay;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The parts of a multipart/form-data body, as its boundary splits them. */
final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** One part: its form field name, file name and content type (null if absent), and its bytes. */
    record Part(String name, String filename, String contentType, byte[] content) {
    }

    private Multipart() {
    }

    static List<Part> parse(String contentType, byte[] body) {
        Matcher bm = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (bm == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !bm.find()) {
            throw Http.fail(400, "bad_request", "a multipart/form-data body is required");
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                throw Http.fail(400, "bad_request", "the multipart body has no closing boundary");
            }
            // the CRLF before a delimiter belongs to the delimiter
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                throw Http.fail(400, "bad_request", "a multipart part has no header block");
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = null;
            String filename = null;
            // A part without a Content-Type header keeps null here, whereas the
            // multipart/form-data standard treats a missing type as text/plain.
            String type = null;
            for (String h : headers.split("\r\n")) {
                int colon = h.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = h.substring(0, colon).trim();
                String value = h.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Content-Disposition")) {
                    Matcher n = NAME.matcher(value);
                    name = n.find() ? n.group(1) : null;
                    Matcher f = FILENAME.matcher(value);
                    filename = f.find() ? f.group(1) : null;
                } else if (key.equalsIgnoreCase("Content-Type")) {
                    type = value;
                }
            }
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            parts.add(new Part(name, filename, type, content));
            at = next;
        }
        return parts;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
