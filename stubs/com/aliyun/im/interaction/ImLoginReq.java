// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a login request.
package com.aliyun.im.interaction;

public class ImLoginReq {
    public ImUser user = new ImUser();
    public ImAuth userAuth;
}
