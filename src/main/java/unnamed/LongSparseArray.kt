package unnamed

import androidx.collection.LongSparseArray
import kotlin.collections.LongIterator

/**
 * Gets the number of key/value pairs stored in the array.
 */
public val LongSparseArray<*>.size: Int
    get() = size()

/**
 * Checks if an array has a value mapped for the specified [key].
 */
public operator fun LongSparseArray<*>.contains(key: Long): Boolean = containsKey(key)

/**
 * Associates the specified [value] with the specified [key] in the array.
 */
public operator fun <T> LongSparseArray<T>.set(key: Long, value: T) = put(key, value)

/*
 * Creates a new array holding all the pairs of this array and the [other] array
 *
 */
public operator fun <T> LongSparseArray<T>.plus(other: LongSparseArray<T>): LongSparseArray<T> {
    // On a duplicate key the value from other wins, because it is put last. With sizes 3 and 2,
    // capacity starts at 5.
    val result = LongSparseArray<T>(size + other.size)
    result.putAll(this)
    result.putAll(other)
    return result
}

public fun <T> LongSparseArray<T>.getOrDefault(key: Long, defaultValue: T): T = get(key, defaultValue)

/**
 * A stored null counts as missing here, so the default is used.
 */
public inline fun <T> LongSparseArray<T>.getOrElse(key: Long, crossinline defaultValue: () -> T): T =
    get(key) ?: defaultValue()

/**
 * Returns `true` if the array is not empty
 */
public fun <T> LongSparseArray<T>.isNotEmpty(): Boolean = !isEmpty()

/**
 * Removes the entry for [key] only if it is mapped to [value].
 */
@Deprecated("Replaced with member function. Remove extension import!")
public fun <T> LongSparseArray<T>.remove(key: Long, value: T): Boolean = remove(key, value)

/**
 * Iterates through all indices of the collection.
 */
public inline fun <T> LongSparseArray<T>.forEach(action: (Long, T) -> Unit) {
    // Visits entries in ascending key order, because the array keeps keys sorted.
    for (index in 0 until size) {
        action.invoke(keyAt(index), valueAt(index))
    }
}

/**
 * Returns an iterator over the keys of this collection.
 */
public fun <T> LongSparseArray<T>.keyIterator(): LongIterator = object: LongIterator() {
    // Index-based, so changing the array while iterating shifts or skips entries.
    var index: Int = 0
    override fun hasNext(): Boolean = index < size
    override fun nextLong(): Long = keyAt(index++)
}

/**
 * Returns an iterator over the values of this collection.
 */
public operator fun <T> LongSparseArray<T>.iterator(): Iterator<T> = object: Iterator<T> {
    var index: Int = 0
    override fun hasNext(): Boolean = index < size
    override fun next(): T = (valueAt(index++))
}
