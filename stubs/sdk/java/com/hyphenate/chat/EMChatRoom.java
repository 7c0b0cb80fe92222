// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): a chat room known on this device.
package com.hyphenate.chat;

public class EMChatRoom {
    private final String mId;
    private final String mName;

    /** Stand-in only: rooms are made by hand and given to EMChatRoomManager.addChatRoom. */
    public EMChatRoom(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
