// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: the client engine. It
// keeps the logged-in session and hands requests to ImServer, the in-memory server; callbacks and
// events come later on the main thread, as a network SDK's would.
package com.aliyun.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImAuth;
import com.aliyun.im.interaction.ImGroupInfo;
import com.aliyun.im.interaction.ImLoginReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkListener;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImTokenCallback;
import com.aliyun.im.interaction.ImUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class AliVCIMEngine {

    private static final AliVCIMEngine INSTANCE = new AliVCIMEngine();

    final CopyOnWriteArrayList<ImSdkListener> sdkListeners = new CopyOnWriteArrayList<>();
    final AliVCIMGroupInterface groupManager = new AliVCIMGroupInterface();
    final AliVCIMMessageInterface messageManager = new AliVCIMMessageInterface();
    private ImSdkConfig config;
    /** The session's user, null when no one is logged in. */
    ImUser user;

    public static AliVCIMEngine instance() {
        return INSTANCE;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Tells each listener of the list, later on the main thread. */
    static <L> void tell(List<L> listeners, Consumer<L> event) {
        post(() -> {
            for (L listener : listeners) {
                event.accept(listener);
            }
        });
    }

    public int init(Context context, ImSdkConfig config) {
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appSign)) {
            return 400;
        }
        this.config = config;
        return 0;
    }

    public int unInit() {
        config = null;
        user = null;
        return 0;
    }

    public void addSdkListener(ImSdkListener listener) {
        sdkListeners.addIfAbsent(listener);
    }

    public void removeSdkListener(ImSdkListener listener) {
        sdkListeners.remove(listener);
    }

    public void login(ImLoginReq req, ImSdkCallback callback) {
        post(() -> {
            String refusal = config == null ? "not initialised"
                    : TextUtils.isEmpty(req.user.userId) ? "no userId" : ImServer.checkAuth(req.userAuth);
            if (refusal != null) {
                callback.onFailure(new Error(401, refusal));
                return;
            }
            user = req.user;
            for (ImSdkListener listener : sdkListeners) {
                listener.onConnecting();
            }
            for (ImSdkListener listener : sdkListeners) {
                listener.onConnectSuccess();
            }
            callback.onSuccess();
        });
    }

    public void logout(ImSdkCallback callback) {
        request(user -> {
            this.user = null;
            tell(sdkListeners, listener -> listener.onDisconnect(0));
            return null;
        }, callback);
    }

    public boolean isLogin() {
        return user != null;
    }

    public AliVCIMGroupInterface getGroupManager() {
        return groupManager;
    }

    public AliVCIMMessageInterface getMessageManager() {
        return messageManager;
    }

    /** Runs a request of the logged-in user on the server and answers the callback, later. */
    <T> void request(Function<ImUser, T> work, ImSdkValueCallback<T> callback) {
        post(() -> {
            T value;
            try {
                if (user == null) {
                    throw new ImServer.Refused(403, "not logged in");
                }
                value = work.apply(user);
            } catch (ImServer.Refused refused) {
                callback.onFailure(refused.error);
                return;
            }
            callback.onSuccess(value);
        });
    }

    /** The server says that the session's token has expired: the listeners are asked for new credentials. */
    void tokenExpired() {
        ImTokenCallback callback = new ImTokenCallback() {
            @Override
            public void onSuccess(Supplier<ImAuth> auth) {
                post(() -> {
                    String refusal;
                    try {
                        refusal = ImServer.checkAuth(auth.get());
                    } catch (RuntimeException e) {
                        refusal = e.toString();
                    }
                    if (refusal == null) {
                        ArrayList<ImGroupInfo> groups = ImServer.get().groupsOf(user.userId);
                        for (ImSdkListener listener : sdkListeners) {
                            listener.onReconnectSuccess(groups);
                        }
                    } else {
                        end(new Error(401, refusal));
                    }
                });
            }

            @Override
            public void onError(Error error) {
                post(() -> end(error));
            }
        };
        tell(sdkListeners, listener -> listener.onTokenExpired(callback));
    }

    private void end(Error error) {
        user = null;
        for (ImSdkListener listener : sdkListeners) {
            listener.onConnectFailed(error);
        }
        for (ImSdkListener listener : sdkListeners) {
            listener.onDisconnect(error.code);
        }
    }
}
