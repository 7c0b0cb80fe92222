/*
 * Exposes the footer LinearLayout held by a vz0 adapter as a zero-argument mutable property
 * reference, so it can be read and assigned wherever such a reference is expected.
 */
package unnamed

import android.widget.LinearLayout

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to mFooterLayout on an adapter. It reads through vz0.h and writes through
 * vz0.l.
 */
class FooterLayoutProperty(adapter: vz0<*, *>) : MutablePropertyReference0(adapter) {

    override fun get(): Any? {
        // The receiver is the adapter passed to the constructor, so this cast cannot fail.
        return vz0.h(this.receiver as vz0<*, *>)
    }

    /**
     * Any value that is not a LinearLayout throws ClassCastException.
     */
    override fun set(value: Any?) {
        vz0.l(this.receiver as vz0<*, *>, value as LinearLayout)
    }

    override val name: String
        get() = "mFooterLayout"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(vz0::class.java)
    }

    /**
     * Name, owner and signature describe the property for reflection; the signature names a getter
     * returning LinearLayout, the same type set casts to.
     */
    override fun getSignature(): String {
        return "getMFooterLayout()Landroid/widget/LinearLayout;"
    }
}
