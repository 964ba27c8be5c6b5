/*
 * Wraps an array as a List through Arrays.asList.
 */
package app.util.collections;

import java.util.Arrays;
import java.util.List;

public class ArrayListUtils {
    public static <T> List<T> toList (T[] array) {
        // The result is fixed-size and array-backed: set writes through, add throws.
        return Arrays.asList(array);
    }
}
