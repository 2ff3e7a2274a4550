/*
 * STAND-IN: the app hides its own strings behind StringDecoder.decode(id). That string hiding is
 * not restored here: no hidden string is decoded, guessed or written out. decode gives, for each
 * id, a placeholder of its own, so distinct ids stay distinct and no call fails for want of a
 * string. A job that needs the hidden text (a URL, a key, a name) stops where it reads it.
 */
package unnamed;

public final class StringDecoder {

    public static String decode(long id) {
        return "hidden-string:" + Long.toHexString(id);
    }
}
