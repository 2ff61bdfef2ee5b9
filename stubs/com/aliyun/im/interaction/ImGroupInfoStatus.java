// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a group's changed info.
package com.aliyun.im.interaction;

public class ImGroupInfoStatus {
    public String groupMeta;
}
