/*
 * Copies an input stream to an output stream in 8 KB chunks until the end, then flushes the
 * output. It closes neither stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies streams.
 */
public final class StreamCopier {

    /**
     * Copies everything from the input to the output, then flushes the output.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at the end of the stream, so short reads simply loop again.
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        output.flush();
    }
}
