/*
 * Gives a generic copyOfRange that returns a new array of the source's runtime component type with
 * length end - start. It copies the overlapping part, and any slots past the source's end stay
 * null.
 */
package com.zennomex.trimax.goodbyesmoking.settings;

import java.lang.reflect.Array;

class CVArrays {
    public static <T> T[] copyOfRange(T[] original, int start, int end) {
        int originalLength = original.length;
        if (start <= end) {
            // start may equal the length, which yields an array of only nulls. start below 0 or
            // above the length throws.
            if (start < 0 || start > originalLength) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int resultLength = end - start;
            // Example: length 5, start 3, end 7 gives resultLength 4 and copyLength 2, so the last
            // two slots are null.
            int copyLength = Math.min(resultLength, originalLength - start);
            @SuppressWarnings ("unchecked")
            T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
            System.arraycopy(original, start, result, 0, copyLength);
            return result;
        }
        // Reached only when start > end.
        throw new IllegalArgumentException();
    }
}
