// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: hears the messages that
// reach the logged-in user.
package com.aliyun.im.interaction;

public interface ImMessageListener {
    void onRecvC2cMessage(ImMessage message);

    void onRecvGroupMessage(ImMessage message, String groupId);

    void onDeleteGroupMessage(String msgId, String groupId);
}
