package unnamed

import androidx.fragment.app.Fragment

/**
 * F is reified, so its class needs no argument. No builder is applied here.
 */
inline fun <reified F : Fragment> a50.fragmentDestination(@y0 id: Int) {
    val navigator: z50 = m().d(z50::class.java)
    l(a60(navigator, id, F::class))
}

inline fun <reified F : Fragment> a50.addFragmentDestination(@y0 id: Int, builder: a60.() -> Unit) {
    val navigator: z50 = m().d(z50::class.java)
    l(a60(navigator, id, F::class).apply(builder))
}
