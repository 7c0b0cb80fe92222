// Stand-in for the Easemob IM SDK (com.hyphenate; the real one needs Android native libraries
// and the vendor's IM server): the outcome of an EMClient call such as login/logout.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
