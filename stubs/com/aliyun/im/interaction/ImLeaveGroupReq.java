// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a leave request.
package com.aliyun.im.interaction;

public class ImLeaveGroupReq {
    public String groupId;
}
