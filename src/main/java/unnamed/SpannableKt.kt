/*
 * Small Kotlin helpers for turning text into a Spannable and for adding or removing its spans.
 */
package unnamed

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import kotlin.ranges.IntRange

/**
 * 转换为Spannable
 */
fun CharSequence.toSpannable(): Spannable {
    return SpannableString.valueOf(this)
}

/**
 * 清除所有Span
 */
@SuppressLint("SyntheticAccessor")
fun Spannable.clearSpans() {
    // Asking for type Any over 0 to length returns every span on the text, whatever its kind.
    for (obj in getSpans(0, length, Any::class.java)) {
        removeSpan(obj)
    }
}

/**
 * 在Spannable中设置Span
 */
fun Spannable.setSpan(start: Int, end: Int, span: Any) {
    // INCLUSIVE_EXCLUSIVE means text inserted at start grows the span, while text inserted at end
    // does not.
    setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}

// 区间的 last 作为 setSpan 的结束位置
fun Spannable.setSpanInRange(range: IntRange, span: Any) {
    // For range 2..5 the span covers indexes 2, 3 and 4; index 5 is not included.
    setSpan(span, range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}
