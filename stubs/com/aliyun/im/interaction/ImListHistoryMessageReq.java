// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: asks for a page of a
// group's messages; a field left at null or 0 filters nothing.
package com.aliyun.im.interaction;

public class ImListHistoryMessageReq {
    public String groupId;
    /** Where the page starts: 0, or the nextPageToken of the page before. */
    public long nextPageToken;
    public Integer type;
    public ImSortType sortType;
    public int pageSize;
    /** Server time bounds, in milliseconds, both included. */
    public long beginTime;
    public long endTime;
}
