// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a page of a group's
// messages.
package com.aliyun.im.interaction;

import java.util.ArrayList;

public class ImListHistoryMessageRsp {
    public ArrayList<ImMessage> messageList;
    /** Where the next page starts; 0 when there is none. */
    public long nextPageToken;
    public boolean hasMore;
}
