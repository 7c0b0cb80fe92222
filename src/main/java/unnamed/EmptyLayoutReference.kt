/*
 * A mutable property reference, named mEmptyLayout and owned by vz0, whose get and set pass the
 * bound receiver to vz0's static g and k.
 */
package unnamed

import android.widget.FrameLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class EmptyLayoutReference(vz: vz0<*, *>?) : MutablePropertyReference0(vz) {
    override fun get(): Any? {
        return kotlin.run {
            vz0.g(receiver as vz0<*, *>)
        }
    }

    override fun set(value: Any?) {
        kotlin.run {
            // Any value that is neither null nor a FrameLayout fails this cast with
            // ClassCastException.
            vz0.k(receiver as vz0<*, *>, value as FrameLayout?)
        }
    }

    override val name: String
        get() = "mEmptyLayout"

    override fun getOwner(): KDeclarationContainer {
        return vz0::class
    }

    override fun getSignature(): String {
        // JVM getter signature reported for the property: getMEmptyLayout with no arguments,
        // returning a FrameLayout.
        return "getMEmptyLayout()Landroid/widget/FrameLayout;"
    }
}
