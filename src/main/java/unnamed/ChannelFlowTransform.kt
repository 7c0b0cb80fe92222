/*
 * Applies a suspending transform to each upstream value so that a new value ends the transform
 * still running for the previous one. Inside the scope opened by gg2.c, an anonymous collector's
 * emit reuses one currentJob slot: it stops and awaits that job, then launches the transform for
 * the new value on the downstream collector.
 */
package unnamed

import kotlinx.coroutines.flow.internal.ChildCancelledException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class ChannelFlowTransform<T, R>(
    private val transform: suspend cf2<R>.(T) -> Unit,
    flow: bf2<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2
) : zf2<T, R>(flow, context, capacity) {
    /**
     * Rebuilds the operator with the same transform and upstream but the given context and
     * capacity.
     */
    override fun f(context: CoroutineContext, capacity: Int): wf2<R>
            = ChannelFlowTransform(transform, c, context, capacity)

    override suspend fun o(collector: cf2<R>) {
        if (z92.b() && collector !is pg2<*>) throw AssertionError()

         gg2.c {
            // Shared by every emit call and null until the first value arrives, so the first emit
            // skips the cancel step.
            var currentJob :ob2? = null
            c.a(object : cf2<T> {
                override suspend fun emit(value: T) {
                    // cancel the running transform and wait for it before starting the next one
                    currentJob?.apply {
                        b(ChildCancelledException())
                        o()
                    }

                    // launch in this scope with the default context, started undispatched
                    currentJob = m82.f(this@c, null, y92.UNDISPATCHED, {
                        collector.transform(value)
                    }, 1, null)
                }
            })
         }
    }
}
