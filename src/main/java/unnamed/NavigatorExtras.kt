package unnamed

fun buildExtras(activityOptions: om?=null, flags:Int = 0): z30.b {
    val b = z30.b.a()
    if (activityOptions != null) {
        b.c(activityOptions)
    }
    // Flags are always applied, even the default 0; options only when given.
    b.a(flags)
    return b.b()
}
