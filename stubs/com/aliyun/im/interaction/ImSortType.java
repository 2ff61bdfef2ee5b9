// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: the order of a history
// page; ASC, oldest first, is the one LiveIMPlugin asks for.
package com.aliyun.im.interaction;

public enum ImSortType {
    ASC
}
