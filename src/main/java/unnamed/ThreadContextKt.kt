/*
 * Updates and restores the thread-local state of a coroutine context's ThreadContextElements.
 * countThreadContext folds the context to 0, to the lone element, or to a count.
 * updateThreadContext picks its path from that result. It returns ZERO_STATE, the element's own
 * state, or an fi2 carried through every element. restoreThreadContext must get that returned
 * value back so it can take the matching path.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * 线程上下文
 */

@JvmField
val ZERO_STATE = uh2("ZERO")

// Counts the thread context elements; yields the element itself when it is the only one
@JvmField
val COUNT_ACCUMULATOR = { countOrElement: Any?, element: CoroutineContext.Element ->
    when {
        element !is ThreadContextElement<*> -> countOrElement
        else -> {
            val count = countOrElement as? Int ?: 1
            // Fold trace with two thread elements: 0 becomes the first element, then, being no
            // Int, counts as 1 and becomes 2.
            if (count == 0) element else count + 1
        }
    }
}

@JvmField
val THREAD_ELEMENT_FINDER =
    { foundMatching: ThreadContextElement<*>?, element: CoroutineContext.Element ->
        foundMatching ?: (element as? ThreadContextElement<*>)
    }

@JvmField
val STATE_UPDATER = { state: fi2, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        // Non-thread elements fall through, and the same fi2 object is returned so one instance
        // travels the whole fold.
        val value = (element as ThreadContextElement<Any?>).updateThreadContext(state.b())
        state.a(value)
    }
    state
}

@JvmField
val STATE_RESTORER = { state: fi2, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) (element as ThreadContextElement<Any?>).restoreThreadContext(
        state.b(),
        state.d()
    )
    state
}

fun countThreadContext(context: CoroutineContext): Any {
    return context.fold(0, COUNT_ACCUMULATOR)!!
}

fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    // A null countOrElement makes this method count the elements itself; a caller may pass a value
    // it counted earlier.
    val c = countOrElement ?: countThreadContext(context)
    return when {
        c === 0 -> ZERO_STATE
        c is Int -> context.fold(fi2(context, c), STATE_UPDATER)
        else -> (c as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}

fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // ZERO_STATE means no element was updated, so there is nothing to restore.
    if (oldState === ZERO_STATE) return
    if (oldState is fi2) {
        oldState.c()
        context.fold(oldState, STATE_RESTORER)
    } else {
        // Reached only when a single element was updated; it is found again by folding, and its
        // own state is handed back to it.
        val element = context.fold(null, THREAD_ELEMENT_FINDER) as ThreadContextElement<Any?>
        element.restoreThreadContext(context, oldState)
    }
}
