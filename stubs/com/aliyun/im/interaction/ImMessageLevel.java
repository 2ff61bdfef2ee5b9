// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: a message's level.
package com.aliyun.im.interaction;

public enum ImMessageLevel {
    NORMAL
}
