// Stand-in for the classic EaseUI kit (com.hyphenate.easeui, not served): text with emoji
// codes shown as pictures. The stand-in has no emoji pictures, so the text stays as it is.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
