// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: answers a request with
// a value or an error.
package com.aliyun.im.interaction;

import com.aliyun.im.common.Error;

public interface ImSdkValueCallback<T> {
    void onSuccess(T value);

    void onFailure(Error error);
}
