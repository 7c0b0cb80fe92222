package unnamed

/**
 * builder runs on the new a40 before it is handed to l.
 */
inline fun a50.addActivityDestination(
    @y0 id: Int, builder: a40.() -> Unit
) {
    val navigator: z30 = m().d(z30::class.java)
    l(a40(navigator, id).apply(builder))
}
