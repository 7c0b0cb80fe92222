// Stand-in for the classic EaseUI kit (com.hyphenate.easeui, not served): a user's avatar and
// nickname. The stand-in has no user profiles: the nickname is the user id and the avatar a
// round patch in a colour picked from the user id.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;
import android.widget.TextView;

public class EaseUserUtils {
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        ShapeDrawable avatar = new ShapeDrawable(new OvalShape());
        float hue = Math.abs(String.valueOf(username).hashCode() % 360);
        avatar.getPaint().setColor(Color.HSVToColor(new float[]{hue, 0.45f, 0.8f}));
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        avatar.setIntrinsicWidth(size);
        avatar.setIntrinsicHeight(size);
        imageView.setImageDrawable(avatar);
    }

    public static void setUserNick(String username, TextView textView) {
        textView.setText(username);
    }
}
