/*
 * Sorted-array lookups and array size rounding helpers, plus shared empty arrays. The two
 * binarySearch overloads search only the first size slots, which must be in ascending order. The
 * ideal*Size functions round an element count up to a byte size of the form 2^n minus 12.
 */
package app.collections

@JvmField
val EMPTY_INTS = IntArray(0)
@JvmField
val EMPTY_LONGS = LongArray(0)
@JvmField
val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

/**
 * Returns an index holding value, or any one of them if there are duplicates. For [1,3,5] with
 * size 3 and value 4, mid 1 sets lo to 2, then mid 2 sets hi to 1.
 */
fun binarySearch(array: IntArray, size: Int, value: Int): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        val mid = (lo + hi) ushr 1
        val midValue = array[mid]
        if (midValue < value) {
            lo = mid + 1
        } else {
            if (midValue <= value) {
                return mid
            }
            hi = mid - 1
        }
    }
    // With no match, inv gives -(insertion point + 1), for example -3 for insertion point 2.
    return lo.inv()
}

fun binarySearch(array: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        val mid = (lo + hi) ushr 1
        val midValue = array[mid]
        if (midValue < value) {
            lo = mid + 1
        } else {
            if (midValue <= value) {
                return mid
            }
            hi = mid - 1
        }
    }
    return lo.inv()
}

fun areEqual(first: Any?, second: Any?): Boolean {
    return first == second
}

// Smallest (2^n - 12) byte size that holds the requested size
fun idealByteArraySize(size: Int): Int {
    // For example, size 100 fails at shift 6 (52) and fits at shift 7, so the result is 116.
    for (shift in 4..31) {
        val candidate = (1 shl shift) - 12
        if (size <= candidate) {
            return candidate
        }
    }
    return size
}

fun idealIntArraySize(size: Int): Int {
    // For example, 10 ints become 40 bytes, which round to 52 bytes, giving 13.
    return idealByteArraySize(size * 4) / 4
}

fun idealLongArraySize(size: Int): Int {
    return idealByteArraySize(size * 8) / 8
}
