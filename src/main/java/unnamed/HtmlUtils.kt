package unnamed

import android.text.TextUtils

//对由用户提供的字符串进行转码, 以确保它们不会破坏 HTML 标记.
fun String.htmlEncode(): String {
    // Escapes characters such as <, >, & and quotes into HTML entities.
    return TextUtils.htmlEncode(this)
}
