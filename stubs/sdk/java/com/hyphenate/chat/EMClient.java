// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): the IM client, all in memory.
// login succeeds with any non-empty user name and password (error 101 for an empty user name,
// 102 for an empty password) and makes that user the current one; logout always succeeds and
// forgets the user, the conversations and the groups. Callbacks run at once on the calling
// thread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    public static final int ERROR_INVALID_USER_NAME = 101;
    public static final int ERROR_INVALID_PASSWORD = 102;

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager mChatManager = new EMChatManager();
    private final EMGroupManager mGroupManager = new EMGroupManager();
    private final EMChatRoomManager mChatRoomManager = new EMChatRoomManager();
    private volatile String mCurrentUser;

    private EMClient() {
    }

    /**
     * The instance works without any setup, unlike the SDK, where
     * EMClient.getInstance().init(context, options) has to run before login; this stub has no init
     * at all.
     */
    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty()) {
            callback.onError(ERROR_INVALID_USER_NAME, "user name is empty");
        } else if (password == null || password.isEmpty()) {
            callback.onError(ERROR_INVALID_PASSWORD, "password is empty");
        } else {
            mCurrentUser = userName;
            callback.onSuccess();
        }
    }

    /** unbindToken has no meaning here: there is no push token. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        mCurrentUser = null;
        mChatManager.clear();
        mGroupManager.clear();
        callback.onSuccess();
    }

    /** The logged-in user, null when nobody is. */
    public String getCurrentUser() {
        return mCurrentUser;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public EMGroupManager groupManager() {
        return mGroupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return mChatRoomManager;
    }
}
