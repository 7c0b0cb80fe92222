package unnamed

/**
 * Returns whether this handler is an instance of [T].
 */
inline fun <reified T> ((Throwable) -> Unit).isHandlerOf(): Boolean {
    // T is reified, so this checks the handler's runtime type.
    return this is T
}
