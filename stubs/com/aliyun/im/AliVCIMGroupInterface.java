// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: the logged-in user's
// group requests, answered by ImServer, and the listeners of the groups' changes.
package com.aliyun.im;

import com.aliyun.im.interaction.ImGroupListener;
import com.aliyun.im.interaction.ImJoinGroupReq;
import com.aliyun.im.interaction.ImJoinGroupRsp;
import com.aliyun.im.interaction.ImLeaveGroupReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class AliVCIMGroupInterface {

    final CopyOnWriteArrayList<ImGroupListener> listeners = new CopyOnWriteArrayList<>();

    public void joinGroup(ImJoinGroupReq req, ImSdkValueCallback<ImJoinGroupRsp> callback) {
        AliVCIMEngine.instance().request(user -> ImServer.get().join(user, req.groupId), callback);
    }

    public void leaveGroup(ImLeaveGroupReq req, ImSdkCallback callback) {
        AliVCIMEngine.instance().request(user -> {
            ImServer.get().leave(user.userId, req.groupId);
            return null;
        }, callback);
    }

    public void addGroupListener(ImGroupListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeGroupListener(ImGroupListener listener) {
        listeners.remove(listener);
    }
}
