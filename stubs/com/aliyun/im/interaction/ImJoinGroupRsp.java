// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: the answer to a join.
package com.aliyun.im.interaction;

public class ImJoinGroupRsp {
    public ImGroupInfo groupInfo;
}
