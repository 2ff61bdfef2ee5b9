// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a message, as the
// server stores it.
package com.aliyun.im.interaction;

public class ImMessage {
    public String messageId;
    public String groupId;
    public ImUser sender;
    public int type;
    public String data;
    public ImMessageLevel level;
    /** Server time, in milliseconds. */
    public long timestamp;
}
