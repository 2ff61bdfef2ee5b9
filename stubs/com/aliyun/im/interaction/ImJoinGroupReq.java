// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a join request.
package com.aliyun.im.interaction;

public class ImJoinGroupReq {
    public String groupId;
}
