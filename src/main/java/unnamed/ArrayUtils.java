/*
 * Grows primitive and object arrays used as append buffers. Callers keep the element count
 * themselves and pass it in with the array. They must keep using the returned array, because a
 * full array is replaced by a larger copy sized by growCapacity.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * Manipulação de Arrays.
 */
public final class ArrayUtils {

    /**
     * Adiciona um inteiro na posição indicada, aumentando o array se necessário.
     */
    public static int[] appendInt(int[] array, final int currentSize, final int element) {
        final int[] grown;

        // Growth happens only when currentSize equals array.length. A currentSize above the length
        // would make arraycopy throw IndexOutOfBoundsException.
        if (currentSize + 1 > array.length) {
            grown = new int[growCapacity(currentSize)];
            System.arraycopy(array, 0, grown, 0, currentSize);
            array = grown;
        }

        array[currentSize] = element;
        return array;
    }

    /**
     * Adiciona um objeto na posição indicada, aumentando o array se necessário.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] appendObject(T[] array, final int currentSize, T element) {
        final T[] grown;
        // Taking the runtime component type means a grown String[] is still a String[], not an
        // Object[].
        final Class<?> componentType = array.getClass().getComponentType();

        if (currentSize + 1 > array.length) {
            grown = (T[]) Array.newInstance(componentType, growCapacity(currentSize));
            System.arraycopy(array, 0, grown, 0, currentSize);
            array = grown;
        }

        array[currentSize] = element;
        return array;
    }

    /**
     * @return a nova capacidade do array.
     */
    public static int growCapacity(int currentSize) {
        // For example, 3 gives 8 and 10 gives 20. Above about a billion, doubling wraps negative
        // and the allocation throws NegativeArraySizeException.
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
