// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): the chat rooms known on this device, in memory
// (addChatRoom is the stand-in's way to make one known).
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatRoomManager {
    private final Map<String, EMChatRoom> mRooms = new LinkedHashMap<>();

    EMChatRoomManager() {
    }

    /** The room with roomId, null when it is not known. */
    public synchronized EMChatRoom getChatRoom(String roomId) {
        return mRooms.get(roomId);
    }

    /** Stand-in only: makes a room known. */
    public synchronized void addChatRoom(EMChatRoom room) {
        mRooms.put(room.getId(), room);
    }
}
