// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a message to send to a
// group.
package com.aliyun.im.interaction;

public class ImSendMessageToGroupReq {
    public ImMessageLevel level;
    public int type;
    public String data;
    public String groupId;
}
