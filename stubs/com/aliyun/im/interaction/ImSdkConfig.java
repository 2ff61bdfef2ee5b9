// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: what init needs.
package com.aliyun.im.interaction;

public class ImSdkConfig {
    public String deviceId;
    public String appId;
    public String appSign;
}
