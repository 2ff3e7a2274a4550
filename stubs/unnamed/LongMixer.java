/*
 * STAND-IN: the key mixing of the app's string hiding (see StringDecoder) is not restored. These
 * methods only let StringTable compile; they hand the key back unchanged and decode nothing.
 */
package unnamed;

public final class LongMixer {

    public static long seed(long value) {
        return value;
    }

    public static long next(long key) {
        return key;
    }
}
