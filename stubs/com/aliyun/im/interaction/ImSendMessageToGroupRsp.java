// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: the answer to a sent
// message.
package com.aliyun.im.interaction;

public class ImSendMessageToGroupRsp {
    public String messageId;
}
