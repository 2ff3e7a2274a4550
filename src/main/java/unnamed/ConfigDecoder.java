/*
 * Decodes Base64 text into a UTF-8 string. Malformed input makes Base64.decode throw
 * IllegalArgumentException.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the server config, which is sent as Base64 text.
 */
public final class ConfigDecoder {

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
