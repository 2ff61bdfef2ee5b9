// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a user.
package com.aliyun.im.interaction;

public class ImUser {
    public String userId;
    public String userExtension;
}
