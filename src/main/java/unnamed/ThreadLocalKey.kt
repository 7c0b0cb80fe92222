/*
 * Keys a coroutine context element by its ThreadLocal; data-class equality makes keys built from
 * the same ThreadLocal equal.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

@PublishedApi
internal data class ThreadLocalKey(private val threadLocal: ThreadLocal<*>) : CoroutineContext.Key<ai2<*>>
