/*
 * Turns the app's current windows into a plain-text dump and, under native graphics, a PNG for
 * LaunchApp's reports. Both walk the same list of shown root views from WindowManagerGlobal.
 * text() writes one header per window and one line per visible text view that has text, while
 * png() paints each root onto a single bitmap the size of the display.
 */
package com.brariro.hoo.launch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File
import java.io.FileOutputStream

/** What the screen shows: the windows on it (activities, dialogs, popups), bottom to top. */
object Screen {
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    /** The text of the visible views, window by window. */
    fun text(): String = buildString {
        for (root in windows()) {
            appendLine("[window ${(root.layoutParams as? WindowManager.LayoutParams)?.title}]")
            appendViews(root, this)
        }
    }

    private fun appendViews(view: View, out: StringBuilder) {
        // A view with no visible area is skipped along with its whole subtree, so clipped or
        // scrolled-off text is left out.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView) {
            // An empty EditText shows its hint in parentheses, so empty fields still appear in the
            // dump.
            val text = if (view is EditText && view.text.isEmpty()) view.hint?.let { "($it)" } else view.text
            if (!text.isNullOrBlank()) {
                // runCatching keeps ids that are not resource ids from failing; such views print
                // with a bare #.
                val id = if (view.id == View.NO_ID) "" else " #" + runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
                out.appendLine("  ${view.javaClass.simpleName}$id: ${text.toString().replace('\n', ' ')}")
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) appendViews(view.getChildAt(i), out)
    }

    /** True when Robolectric draws for real here (native graphics); legacy graphics draws nothing. */
    val canDraw: Boolean get() = ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE

    /** Draws the windows into one picture the size of the display; smaller windows centred. */
    fun png(file: File) {
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in windows()) {
            canvas.save()
            // A 1080-wide root on a 1440-wide display moves (1440 - 1080) / 2 = 180 to the right;
            // a root wider than the display is not moved left, because coerceAtLeast keeps 0.
            canvas.translate(((bitmap.width - root.width) / 2).coerceAtLeast(0).toFloat(),
                ((bitmap.height - root.height) / 2).coerceAtLeast(0).toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        // Quality 100 has no effect on PNG, which is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
