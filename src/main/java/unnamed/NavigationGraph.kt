package unnamed

/**
 * id defaults to 0, and builder runs before c builds the result.
 */
inline fun q50.navigation(
    @y0 id: Int = 0,
    @y0 startDestination: Int,
    builder: a50.() -> Unit
): z40 {
    return a50(this, id, startDestination).apply(builder).c()
}

inline fun a50.addNavigation(@y0 id: Int, @y0 startDestination: Int, builder: a50.() -> Unit) {
    l(a50(m(), id, startDestination).apply(builder))
}
