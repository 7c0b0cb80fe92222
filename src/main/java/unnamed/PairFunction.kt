/*
 * A singleton two-argument function that returns its arguments as a Pair, in order.
 */
package unnamed

object PairFunction : ((Any?, Any?) -> Pair<Any?, Any?>) {
    override fun invoke(t1: Any?, t2: Any?) = t1 to t2
}
