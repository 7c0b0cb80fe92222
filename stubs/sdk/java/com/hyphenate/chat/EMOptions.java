// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): settings for starting the IM client. The in-memory
// client has nothing to set.
package com.hyphenate.chat;

public class EMOptions {
}
