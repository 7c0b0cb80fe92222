/*
 * Wraps block in a named trace section and ends the section even when block throws.
 */
package unnamed

import androidx.core.os.TraceCompat

inline fun <T> trace(sectionName: String, block: () -> T): T {
    TraceCompat.beginSection(sectionName)
    try {
        return block()
    } finally {
        TraceCompat.endSection()
    }
}
