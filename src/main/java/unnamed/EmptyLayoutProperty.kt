/*
 * A mutable property reference bound to a vz0 instance. get and set read and write its
 * mEmptyLayout, and name, owner and signature describe that property to reflection.
 */
package unnamed

import android.widget.FrameLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class EmptyLayoutProperty(receiver: vz0<*, *>) : MutablePropertyReference0(receiver) {
    override fun get() = (receiver as vz0<*, *>).mEmptyLayout

    /**
     * A null or non-FrameLayout value makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as vz0<*, *>).mEmptyLayout = value as FrameLayout
    }

    override val name: String
        get() = "mEmptyLayout"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(vz0::class.java)

    override fun getSignature(): String = "getMEmptyLayout()Landroid/widget/FrameLayout;"
}
