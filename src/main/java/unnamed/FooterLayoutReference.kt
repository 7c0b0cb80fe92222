/*
 * Exposes the mFooterLayout property of a vz0 receiver as a Kotlin property reference, with get
 * and set delegating to vz0's static accessors.
 */
package unnamed

import android.widget.LinearLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class FooterLayoutReference(
  receiver: vz0<*, *>
) : MutablePropertyReference0(receiver) {

    override fun get(): Any? =
        vz0.h(receiver as vz0<*, *>)

    /**
     * The value is cast to LinearLayout?, so any other non-null type throws ClassCastException.
     */
    override fun set(value: Any?) {
        vz0.l(receiver as vz0<*, *>, value as LinearLayout?)
    }

    override val name: String get() = "mFooterLayout"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(vz0::class.java)

    override fun getSignature(): String = "getMFooterLayout()Landroid/widget/LinearLayout;"
}
