/*
 * Provides withContext, launch, async and an invoke extension for coroutine code built on the
 * types used here. withContext merges the given context into the caller's. It then picks one of
 * three paths by comparing the result with the caller's context and with its interceptor. launch
 * and async both merge context through p92.d, pick a coroutine type by start.c() and start it with
 * t1.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun <T> withContext(context: CoroutineContext, block: suspend v92.() -> T): T =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldContext = uCont.context
        // Adding an empty context yields the same instance, which the identity check below relies
        // on.
        val newContext = oldContext + context
        fd2.a(newContext)
        if (newContext === oldContext) {
            // unchanged context: the block runs right here
            val coroutine = qh2(newContext, uCont)
            hi2.f(coroutine, coroutine, block)
        } else if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            // same interceptor: no dispatch, only the thread context is swapped around the block
            val coroutine = dd2(newContext, uCont)
            val oldValue = zh2.c(newContext, null)
            try {
                hi2.f(coroutine, coroutine, block)
            } finally {
                // Restored in finally, so the old thread context comes back even if the block
                // throws.
                zh2.a(newContext, oldValue)
            }
        } else {
            // other interceptor: the block is dispatched and its result awaited
            val coroutine = ja2(newContext, uCont)
            coroutine.p1()
            gi2.d(block, coroutine, coroutine)
            coroutine.w1()
        }
    }

const val START_DEFAULT: Int = 0
const val START_LAZY: Int = 1
const val START_ATOMIC: Int = 2

fun v92.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: y92 = y92.DEFAULT,
    block: suspend v92.() -> Unit
): ob2 {
    val newContext = p92.d(this, context)
    // The coroutine type depends on start.c(); both kinds are started the same way below.
    val coroutine: pc2 = if (start.c()) {
        yb2(newContext, block)
    } else {
        pc2(newContext, true)
    }
    coroutine.t1(start, coroutine, block)
    return coroutine
}


fun <T> v92.async(
    context: CoroutineContext = EmptyCoroutineContext,
    start: y92 = y92.DEFAULT,
    block: suspend v92.() -> T
): da2<T> {
    val newContext = p92.d(this, context)
    val coroutine: ea2<T> = if (start.c()) {
        xb2(newContext, block)
    } else {
        ea2(newContext, true)
    }
    coroutine.t1(start, coroutine, block)
    return coroutine
}


@eb2
suspend inline fun <T> q92.invoke(noinline block: suspend v92.() -> T): T {
    // Runs the block in this context through withContext.
    return withContext(this, block)
}
