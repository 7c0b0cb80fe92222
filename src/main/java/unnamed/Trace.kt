package unnamed

inline fun <T> trace(sectionName: String, block: () -> T): T {
    Tracer.beginSection(sectionName)
    // The finally block ends the section even if block throws.
    try {
        return block()
    } finally {
        Tracer.endSection()
    }
}
