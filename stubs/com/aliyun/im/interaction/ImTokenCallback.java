// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: the answer to
// onTokenExpired: new credentials, or an error.
package com.aliyun.im.interaction;

import com.aliyun.im.common.Error;

import java.util.function.Supplier;

public interface ImTokenCallback {
    void onSuccess(Supplier<ImAuth> auth);

    void onError(Error error);
}
