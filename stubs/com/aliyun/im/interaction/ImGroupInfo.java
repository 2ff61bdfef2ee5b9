// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a group.
package com.aliyun.im.interaction;

public class ImGroupInfo {
    public String groupId;
    public String groupMeta;
}
