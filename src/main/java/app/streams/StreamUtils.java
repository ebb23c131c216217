/*
 * Copies all characters from a Reader to a Writer, and reads a Reader fully into a String. Checked
 * I/O exceptions propagate without being declared.
 */
package app.streams;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import kotlin.jvm.internal.Intrinsics;

public abstract class StreamUtils {
    
    public static final long copyTo(Reader reader, Writer writer, int bufferSize) {
        try {
            Intrinsics.checkNotNullParameter(reader, "<this>");
            Intrinsics.checkNotNullParameter(writer, "out");
            char[] buffer = new char[bufferSize];
            int read = reader.read(buffer);
            long total = 0;
            // Loops until read returns -1. For 20000 characters with an 8192-char buffer, it
            // writes 8192, 8192 and 3616, and returns 20000.
            while (read >= 0) {
                writer.write(buffer, 0, read);
                total += (long) read;
                read = reader.read(buffer);
            }
            return total;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw statement only satisfies the compiler; the
            // original exception, checked or not, reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }
    
    // Uses the default buffer size of 8192 when bit 2 of the mask is set.
    public static long copyTo$default(Reader input, Writer output, int bufferSize, int mask, Object dummy) {
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }
        return copyTo(input, output, bufferSize);
    }
    
    public static final String readText(Reader reader) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        StringWriter stringWriter = new StringWriter();
        // The 0 passed here never reaches copyTo, because mask 2 swaps it for 8192; the reader is
        // left open.
        copyTo$default(reader, stringWriter, 0, 2, null);
        String string = stringWriter.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check runs and the throwable is rethrown as is, while
        // Java infers T as RuntimeException at the call site.
        throw (T) thrown;
    }
}
