// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: the logged-in user's
// message requests, answered by ImServer, and the listeners of the messages that reach the user.
package com.aliyun.im;

import com.aliyun.im.interaction.ImListHistoryMessageReq;
import com.aliyun.im.interaction.ImListHistoryMessageRsp;
import com.aliyun.im.interaction.ImListRecentMessageReq;
import com.aliyun.im.interaction.ImListRecentMessageRsp;
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;

import java.util.concurrent.CopyOnWriteArrayList;

public class AliVCIMMessageInterface {

    final CopyOnWriteArrayList<ImMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void sendGroupMessage(ImSendMessageToGroupReq req, ImSdkValueCallback<ImSendMessageToGroupRsp> callback) {
        AliVCIMEngine.instance().request(user -> ImServer.get().send(user, req), callback);
    }

    public void listRecentMessage(ImListRecentMessageReq req, ImSdkValueCallback<ImListRecentMessageRsp> callback) {
        AliVCIMEngine.instance().request(user -> ImServer.get().listRecent(user.userId, req), callback);
    }

    public void listHistoryMessage(ImListHistoryMessageReq req, ImSdkValueCallback<ImListHistoryMessageRsp> callback) {
        AliVCIMEngine.instance().request(user -> ImServer.get().listHistory(user.userId, req), callback);
    }

    public void addMessageListener(ImMessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeMessageListener(ImMessageListener listener) {
        listeners.remove(listener);
    }
}
