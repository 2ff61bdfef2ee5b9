// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: hears the connection's
// events.
package com.aliyun.im.interaction;

import com.aliyun.im.common.Error;

import java.util.ArrayList;

public interface ImSdkListener {
    void onConnecting();

    void onConnectSuccess();

    void onConnectFailed(Error error);

    /** reason: 0 after logout, else the code of the error that ended the session. */
    void onDisconnect(int reason);

    void onTokenExpired(ImTokenCallback callback);

    void onReconnectSuccess(ArrayList<ImGroupInfo> groups);
}
