/*
 * Rebuilds a string from character tables. The low 32 bits of the argument seed a LongMixer key,
 * and the high bits, mixed with key bits, give a start index. The char at that index gives the
 * length, and each following char is read with a freshly advanced key.
 */
package unnamed;

public class StringTable {
  public static long readKeyChunk(int index, String[] tables, long key) {
    long newKey = LongMixer.next(key);
    char chunk =
        tables[index / 8191].charAt(index % 8191);
    return newKey ^ (((long) chunk) << 32);
  }

  public static String decodeString(long keyedStringIndex, String[] tables) {
    long key = LongMixer.seed(keyedStringIndex & ((1L << 32) - 1));
    key = LongMixer.next(key);
    long nextKey = LongMixer.next(key);
    long stringIndex = (keyedStringIndex >>> 32) ^ ((key >>> 32) & 65535) ^
        ((nextKey >>> 16) & ~65535);
    key = readKeyChunk((int) stringIndex, tables, nextKey);
    int stringLength = (int) ((key >>> 32) & 65535);
    char[] string = new char[stringLength];
    for (int i = 0; i < stringLength; ++i) {
      key = readKeyChunk(((int) stringIndex) + i + 1, tables, key);
      char chunk = (char) ((key >>> 32) & 65535);
      string[i] = chunk;
    }
    return new String(string);
  }
}
