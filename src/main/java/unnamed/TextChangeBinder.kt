/*
 * Attaches a TextWatcher that ignores the before and during callbacks and forwards only the
 * settled text. Each bind call adds another watcher, so binding the same field twice runs both
 * blocks. A null Editable is passed on as an empty string.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Hands the whole text of an EditText to a block after every change.
 */
object TextChangeBinder {

    fun bind(editText: EditText, block: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                block(s?.toString() ?: "")
            }
        })
    }
}
