// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: asks for a group's
// latest messages.
package com.aliyun.im.interaction;

public class ImListRecentMessageReq {
    public String groupId;
}
