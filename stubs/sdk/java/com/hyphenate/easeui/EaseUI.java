// Stand-in for the classic EaseUI kit (com.hyphenate.easeui, not served): the kit's start-up.
// The stand-in IM client (EMClient) lives in memory and needs no setup, so init has nothing to do.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
    }
}
