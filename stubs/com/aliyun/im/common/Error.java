// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: an error, with its
// code.
package com.aliyun.im.common;

public class Error {
    public final int code;
    private final String msg;

    public Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
