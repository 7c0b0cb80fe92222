// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): the groups known on this device, in memory (there is no
// server to fetch them from: addGroup is the stand-in's way to make one known).
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> mGroups = new LinkedHashMap<>();

    EMGroupManager() {
    }

    /** Groups live in memory only, so they are always loaded. */
    public void loadAllGroups() {
    }

    /** The group with groupId, null when it is not known. */
    public synchronized EMGroup getGroup(String groupId) {
        return mGroups.get(groupId);
    }

    /** Stand-in only: makes a group known. */
    public synchronized void addGroup(EMGroup group) {
        mGroups.put(group.getGroupId(), group);
    }

    synchronized void clear() {
        mGroups.clear();
    }
}
