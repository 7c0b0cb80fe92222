// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): the content of an EMMessage (only text exists here).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
