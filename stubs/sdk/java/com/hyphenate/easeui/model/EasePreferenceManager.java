// Stand-in for the classic EaseUI kit (com.hyphenate.easeui, not served): the settings EaseUI
// keeps; here only the logged-in user's id, held in memory.
package com.hyphenate.easeui.model;

public class EasePreferenceManager {
    private static final EasePreferenceManager INSTANCE = new EasePreferenceManager();

    private volatile String mLoginUserId;

    private EasePreferenceManager() {
    }

    public static EasePreferenceManager getInstance() {
        return INSTANCE;
    }

    public String getLoginUserId() {
        return mLoginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        mLoginUserId = loginUserId;
    }
}
