// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a group's changed mute
// status.
package com.aliyun.im.interaction;

public class ImGroupMuteStatus {
    public boolean muteAll;
}
