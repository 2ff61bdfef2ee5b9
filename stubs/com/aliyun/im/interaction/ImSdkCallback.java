// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: answers a request that
// has no value.
package com.aliyun.im.interaction;

public interface ImSdkCallback extends ImSdkValueCallback<Void> {
    void onSuccess();

    @Override
    default void onSuccess(Void value) {
        onSuccess();
    }
}
