/*
 * Stores zero, one or many elements in a single field: null when empty, the element itself for
 * one, and an ArrayList from two onward. plus returns a new wrapper but appends in place once a
 * list exists, so older wrappers sharing that list see the addition; forEachReversed visits the
 * newest element first.
 */
package unnamed

import java.util.ArrayList

inline class InlineList<E>(private val holder: Any? = null) {
    @Suppress("UNCHECKED_CAST")
    operator fun plus(element: E): InlineList<E> {
        if (z92.b() && element is List<*>) throw AssertionError()
        return when {
            holder == null -> InlineList(element)
            holder !is ArrayList<*> -> InlineList(ArrayList<Any?>(4).apply {
                add(holder)
                add(element)
            })
            else -> {
                (holder as ArrayList<Any?>).add(element)
                InlineList(holder)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun forEachReversed(action: (E) -> Unit) {
        when {
            holder == null -> return
            holder !is ArrayList<*> -> action(holder as E)
            else -> { // iterate in reversed order
                for (index in holder.indices.reversed()) action(holder[index] as E)
            }
        }
    }
}
