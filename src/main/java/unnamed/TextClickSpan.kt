/*
 * Base for tappable text ranges. The tap clears the TextView's highlight colour. Drawing only
 * switches the underline off: updateDrawState does not call ClickableSpan's version, which would
 * set the link colour and the underline.
 */
package unnamed

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Clickable text span: keeps the colour the text already has (callers colour the same range with
 * a ForegroundColorSpan) and draws no underline. Subclasses override onClick and call super first.
 */
open class TextClickSpan : ClickableSpan() {

    /**
     * When the widget is not a TextView, nothing is changed.
     */
    override fun onClick(widget: View) {
        // No tap highlight is left behind on the clicked range.
        (widget as? TextView)?.highlightColor = Color.TRANSPARENT
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
