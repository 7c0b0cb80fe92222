// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): a chat group known on this device.
package com.hyphenate.chat;

public class EMGroup {
    private final String mGroupId;
    private final String mGroupName;
    private final String mOwner;

    /** Stand-in only: groups are made by hand and given to EMGroupManager.addGroup. */
    public EMGroup(String groupId, String groupName, String owner) {
        mGroupId = groupId;
        mGroupName = groupName;
        mOwner = owner;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    /** The owner's user id. */
    public String getOwner() {
        return mOwner;
    }
}
