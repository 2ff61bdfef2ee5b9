// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a group's latest
// messages, oldest first.
package com.aliyun.im.interaction;

import java.util.ArrayList;

public class ImListRecentMessageRsp {
    public String groupId;
    public ArrayList<ImMessage> messageList;
}
