/*
 * Bridges a Flutter app to the AliVCIMEngine instant-messaging SDK through one method channel and
 * one event channel. Flutter calls are dispatched by name to handlers that build SDK requests from
 * string arguments, and most of them answer with 0 for success or 1 for failure. The two
 * message-listing calls answer null at once and deliver their outcome later on the event channel.
 * SDK connection, message and group callbacks are sent to Flutter as maps keyed by "method". The
 * expected order is init, then login (which fetches the group and message managers), then
 * joinGroup (which registers the message and group listeners); leaveGroup and logout undo those
 * steps.
 */
package com.ralvetra.merchant;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.im.AliVCIMEngine;
import com.aliyun.im.AliVCIMGroupInterface;
import com.aliyun.im.AliVCIMMessageInterface;
import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImAuth;
import com.aliyun.im.interaction.ImGroupInfo;
import com.aliyun.im.interaction.ImGroupInfoStatus;
import com.aliyun.im.interaction.ImGroupListener;
import com.aliyun.im.interaction.ImGroupMuteStatus;
import com.aliyun.im.interaction.ImJoinGroupReq;
import com.aliyun.im.interaction.ImJoinGroupRsp;
import com.aliyun.im.interaction.ImLeaveGroupReq;
import com.aliyun.im.interaction.ImListHistoryMessageReq;
import com.aliyun.im.interaction.ImListHistoryMessageRsp;
import com.aliyun.im.interaction.ImListRecentMessageReq;
import com.aliyun.im.interaction.ImListRecentMessageRsp;
import com.aliyun.im.interaction.ImLoginReq;
import com.aliyun.im.interaction.ImMessage;
import com.aliyun.im.interaction.ImMessageLevel;
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkListener;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImSortType;
import com.aliyun.im.interaction.ImTokenCallback;
import com.aliyun.im.interaction.ImUser;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance lives per Flutter engine attachment, but AliVCIMEngine.instance() is a process-wide
 * singleton, so listeners added here stay registered on that singleton until they are removed
 * explicitly.
 */
public class LiveIMPlugin implements FlutterPlugin, MethodCallHandler {

  private static final String TAG = "LiveIMPlugin";

  /**
   * Application context captured at attach time and handed to the engine in init; it stays null
   * until onAttachedToEngine runs.
   */
  private Context mContext;

  private MethodChannel methodChannel;
  private EventChannel eventChannel;
  /**
   * Held only while a Dart listener is subscribed. Every event emitter checks it first and
   * silently drops the event when it is null, so events fired before the Dart side listens are
   * lost.
   */
  private EventChannel.EventSink mEvents;

  /**
   * Both managers are set together on a successful login and cleared together on a successful
   * logout; handlers that need them reply 1 or skip the SDK call while they are null.
   */
  private AliVCIMGroupInterface groupInterface;
  private AliVCIMMessageInterface messageInterface;

  /**
   * Holds the callback from the most recent onTokenExpired until Flutter answers through
   * refreshToken; a newer expiry replaces it.
   */
  private ImTokenCallback imTokenCallback;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    mContext = flutterPluginBinding.getApplicationContext();

    // Channel names must match the strings used on the Dart side exactly, or calls and events
    // never connect.
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.livepush.im.methodchannel");
    methodChannel.setMethodCallHandler(this);
    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.livepush.im.eventchannel");
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        mEvents = eventSink;
      }

      @Override
      public void onCancel(Object arguments) {
        mEvents = null;
      }
    });
  }

  // 收到flutter端调用
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    Log.i(TAG, "[plugins.livepush.im.methodchannel] methodchannel run " + call.method + ", " + call.arguments);

    // Every branch passes the Result to its handler, and that handler must answer it exactly once,
    // either directly or from an SDK callback.
    switch (call.method) {
      case "init":
        init(call, result);
        break;
      case "unInit":
        unInit(result);
        break;
      case "login":
        login(call, result);
        break;
      case "logout":
        logout(result);
        break;
      case "isLogin":
        isLogin(result);
        break;
      case "joinGroup":
        joinGroup(call, result);
        break;
      case "leaveGroup":
        leaveGroup(call, result);
        break;
      case "sendGroupMessage":
        sendGroupMessage(call, result);
        break;
      case "listRecentMessage":
        listRecentMessage(call, result);
        break;
      case "listHistoryMessage":
        listHistoryMessage(call, result);
        break;
      case "refreshToken":
        refreshToken(call, result);
        break;
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Unhooking the channels first stops new calls and events from reaching this instance while
    // the SDK listeners are being removed below.
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;

    eventChannel.setStreamHandler(null);
    eventChannel = null;

    // The engine outlives the plugin, so its listeners go with the plugin.
    AliVCIMEngine.instance().removeSdkListener(imSdkListener);
    // The managers are null when detach happens before any login or after logout, so the removal
    // is skipped in those cases.
    if (messageInterface != null) {
      messageInterface.removeMessageListener(imMessageListener);
    }
    if (groupInterface != null) {
      groupInterface.removeGroupListener(imGroupListener);
    }
  }

  /**
   * The three config values are read as strings. The engine's integer return code goes back to
   * Flutter unchanged, and the SDK listener is added whatever that code is.
   */
  void init(MethodCall call, Result result) {
    ImSdkConfig config = new ImSdkConfig();
    config.deviceId = call.argument("deviceId");
    config.appId = call.argument("appId");
    config.appSign = call.argument("appSign");

    int code = AliVCIMEngine.instance().init(mContext, config);

    // The SDK listener has to be added here so connection and token-expiry events reach Flutter
    // before login.
    AliVCIMEngine.instance().addSdkListener(imSdkListener);

    result.success(code);
  }

  /**
   * Removes the listener only after unInit returns, so any callbacks fired during teardown are
   * still forwarded.
   */
  void unInit(Result result) {
    int code = AliVCIMEngine.instance().unInit();

    AliVCIMEngine.instance().removeSdkListener(imSdkListener);

    result.success(code);
  }

  /**
   * Every argument arrives as a string. The token key is "app_token", with an underscore, unlike
   * the camel-case keys used elsewhere.
   */
  void login(MethodCall call, Result result) {
    String userId = call.argument("userId");
    String nonce = call.argument("nonce");
    String timestamp = call.argument("timestamp");
    String role = call.argument("role");
    String appToken = call.argument("app_token");
    String userExtension = call.argument("userExtension");

    ImLoginReq req = new ImLoginReq();
    req.user.userId = userId;
    req.user.userExtension = userExtension;
    // The timestamp must be a decimal string, or Long.parseLong throws.
    req.userAuth = new ImAuth(nonce, Long.parseLong(timestamp), role, appToken);

    AliVCIMEngine.instance().login(req, new ImSdkCallback() {
      // Each call has its own flag, cleared by whichever callback answers first, so each Result is
      // answered once even while another call of the same kind is pending.
      private boolean loginTag = true;

      @Override
      public void onSuccess() {
        Log.i(TAG, "IM登入成功");

        // The group and message managers are fetched only after a successful login, so group and
        // message calls fail until then.
        groupInterface = AliVCIMEngine.instance().getGroupManager();
        messageInterface = AliVCIMEngine.instance().getMessageManager();

        if (loginTag) {
          loginTag = false;
          result.success(0);
        }
      }

      @Override
      public void onFailure(Error error) {
        Log.i(TAG, "IM登入失败 " + error.getMsg());

        if (loginTag) {
          loginTag = false;
          result.success(1);
        }
      }
    });
  }

  /**
   * A successful logout nulls both managers, so later group and message calls reply 1 or do
   * nothing without reaching the SDK. A failed logout leaves the managers as they are.
   */
  void logout(Result result) {
    AliVCIMEngine.instance().logout(new ImSdkCallback() {
      private boolean logoutTag = true;

      @Override
      public void onSuccess() {
        Log.i(TAG, "IM登出成功");

        groupInterface = null;
        messageInterface = null;

        if (logoutTag) {
          logoutTag = false;
          result.success(0);
        }
      }

      @Override
      public void onFailure(Error error) {
        Log.i(TAG, "IM登出失败 " + error.getMsg());

        if (logoutTag) {
          logoutTag = false;
          result.success(1);
        }
      }
    });
  }

  /**
   * The boolean becomes 1 for logged in and 0 otherwise, matching the integer style of the other
   * replies, though the numbers mean the opposite of the 0-for-success codes.
   */
  void isLogin(Result result) {
    boolean isLogin = AliVCIMEngine.instance().isLogin();

    result.success(isLogin ? 1 : 0);
  }

  /**
   * Replies 1 right away without calling the SDK when no login has succeeded. On success it
   * replies 0 first and then registers both shared listeners, so message and group events are
   * forwarded only after a successful join.
   */
  void joinGroup(MethodCall call, Result result) {
    String groupId = call.argument("groupId");

    ImJoinGroupReq req = new ImJoinGroupReq();
    req.groupId = groupId;

    if (groupInterface != null) {
      groupInterface.joinGroup(req, new ImSdkValueCallback<ImJoinGroupRsp>() {
        private boolean joinGroupTag = true;

        @Override
        public void onSuccess(ImJoinGroupRsp imJoinGroupRsp) {
          Log.i(TAG, "IM加入群组成功 " + GsonUtils.toJson(imJoinGroupRsp));

          if (joinGroupTag) {
            joinGroupTag = false;
            result.success(0);
          }

          // Both checks read the fields at callback time, so a logout that finished in between
          // skips registration instead of using a stale manager.
          if (messageInterface != null) {
            messageInterface.addMessageListener(imMessageListener);
          }

          if (groupInterface != null) {
            groupInterface.addGroupListener(imGroupListener);
          }
        }

        @Override
        public void onFailure(Error error) {
          Log.i(TAG, "IM加入群组失败 " + groupId + ", " + error.getMsg());

          if (joinGroupTag) {
            joinGroupTag = false;
            result.success(1);
          }
        }
      });
    } else {
      result.success(1);
    }
  }

  /**
   * A successful leave removes the shared listeners, which stops forwarding for every group, not
   * only the one left, because one listener instance serves all groups.
   */
  void leaveGroup(MethodCall call, Result result) {
    String groupId = call.argument("groupId");

    ImLeaveGroupReq req = new ImLeaveGroupReq();
    req.groupId = groupId;

    if (groupInterface != null) {
      groupInterface.leaveGroup(req, new ImSdkCallback() {
        private boolean leaveGroupTag = true;

        @Override
        public void onSuccess() {
          Log.i(TAG, "IM离开群组成功 " + groupId);

          if (leaveGroupTag) {
            leaveGroupTag = false;
            result.success(0);
          }

          if (messageInterface != null) {
            messageInterface.removeMessageListener(imMessageListener);
          }

          if (groupInterface != null) {
            groupInterface.removeGroupListener(imGroupListener);
          }
        }

        @Override
        public void onFailure(Error error) {
          Log.i(TAG, "IM离开群组失败 " + groupId + ", " + error.getMsg());

          if (leaveGroupTag) {
            leaveGroupTag = false;
            result.success(1);
          }
        }
      });
    } else {
      result.success(1);
    }
  }

  /**
   * The type arrives as a decimal string and goes through Integer.parseInt before the login check,
   * so a null or non-numeric type throws and no reply is sent. For example, "1" becomes 1. The
   * level is always NORMAL.
   */
  void sendGroupMessage(MethodCall call, Result result) {
    String type = call.argument("type");
    String data = call.argument("data");
    String groupId = call.argument("groupId");

    ImSendMessageToGroupReq req = new ImSendMessageToGroupReq();
    req.level = ImMessageLevel.NORMAL;
    req.type = Integer.parseInt(type);
    req.data = data;
    req.groupId = groupId;

    if (messageInterface != null) {
      messageInterface.sendGroupMessage(req, new ImSdkValueCallback<ImSendMessageToGroupRsp>() {
        private boolean sendGroupMessageTag = true;

        @Override
        public void onSuccess(ImSendMessageToGroupRsp imSendMessageToGroupRsp) {
          Log.i(TAG, "IM发送全员消息成功 " + GsonUtils.toJson(imSendMessageToGroupRsp));

          if (sendGroupMessageTag) {
            sendGroupMessageTag = false;
            result.success(0);
          }
        }

        @Override
        public void onFailure(Error error) {
          Log.i(TAG, "IM发送全员消息失败 " + groupId + ", " + error.getMsg());

          if (sendGroupMessageTag) {
            sendGroupMessageTag = false;
            result.success(1);
          }
        }
      });
    } else {
      result.success(1);
    }
  }

  /**
   * Replies null at once whether or not the SDK is called. The outcome arrives later as an
   * onListRecentMessageSuccess or onListRecentMessageFailure event, and when no login has
   * succeeded no event follows at all.
   */
  void listRecentMessage(MethodCall call, Result result) {
    String groupId = call.argument("groupId");

    ImListRecentMessageReq req = new ImListRecentMessageReq();
    req.groupId = groupId;

    if (messageInterface != null) {
      messageInterface.listRecentMessage(req, new ImSdkValueCallback<ImListRecentMessageRsp>() {
        @Override
        public void onSuccess(ImListRecentMessageRsp imListRecentMessageRsp) {
          if (mEvents != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("method", "onListRecentMessageSuccess");

            // Round-tripping through JSON turns the SDK response object into nested maps and lists
            // that the Flutter codec can send.
            data.put("data", GsonUtils.fromJson(GsonUtils.toJson(imListRecentMessageRsp), new TypeToken<Map<String, Object>>() {}.getType()));

            mEvents.success(data);
          }
        }

        @Override
        public void onFailure(Error error) {
          if (mEvents != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("method", "onListRecentMessageFailure");

            data.put("reason", error.getMsg());

            mEvents.success(data);
          }
        }
      });
    }

    result.success(null);
  }

  /**
   * Works like listRecentMessage: null reply now, result later as an event. Each optional argument
   * is parsed only when present and non-empty, otherwise the request keeps its own default; for
   * example, nextPageToken "" leaves the field unset, while "35" sets it to 35L.
   */
  void listHistoryMessage(MethodCall call, Result result) {
    String groupId = call.argument("groupId");
    String nextPageToken = call.argument("nextPageToken");
    String type = call.argument("type");
    String beginTime = call.argument("beginTime");
    String endTime = call.argument("endTime");

    ImListHistoryMessageReq req = new ImListHistoryMessageReq();
    req.groupId = groupId;
    if (nextPageToken != null && !nextPageToken.isEmpty()) {
      req.nextPageToken = Long.parseLong(nextPageToken);
    }
    if (type != null && !type.isEmpty()) {
      req.type = Integer.parseInt(type);
    }
    // Order and page size are fixed here and cannot be set from Flutter: oldest first, 20 messages
    // per page.
    req.sortType = ImSortType.ASC;
    req.pageSize = 20;
    if (beginTime != null && !beginTime.isEmpty()) {
      req.beginTime = Long.parseLong(beginTime);
    }
    if (endTime != null && !endTime.isEmpty()) {
      req.endTime = Long.parseLong(endTime);
    }

    if (messageInterface != null) {
      messageInterface.listHistoryMessage(req, new ImSdkValueCallback<ImListHistoryMessageRsp>() {
        @Override
        public void onSuccess(ImListHistoryMessageRsp imListHistoryMessageRsp) {
          if (mEvents != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("method", "onListHistoryMessageSuccess");

            data.put("data", GsonUtils.fromJson(GsonUtils.toJson(imListHistoryMessageRsp), new TypeToken<Map<String, Object>>() {}.getType()));

            mEvents.success(data);
          }
        }

        @Override
        public void onFailure(Error error) {
          if (mEvents != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("method", "onListHistoryMessageFailure");

            data.put("reason", error.getMsg());

            mEvents.success(data);
          }
        }
      });
    }

    result.success(null);
  }

  /**
   * Completes the pending token request from onTokenExpired. Only the exact string "success"
   * counts as success; TextUtils.equals treats null as not equal, so a missing flag reports
   * failure with code -2. The reply is null even when no request is pending.
   */
  void refreshToken(MethodCall call, Result result) {
    String isSuccess = call.argument("isSuccess");
    String nonce = call.argument("nonce");
    String timestamp = call.argument("timestamp");
    String role = call.argument("role");
    String appToken = call.argument("app_token");

    if (imTokenCallback != null) {
      if (TextUtils.equals(isSuccess, "success")) {
        // The ImAuth is built inside the lambda, so the timestamp is parsed only when the SDK
        // invokes it, not when this call arrives.
        imTokenCallback.onSuccess(() -> new ImAuth(nonce, Long.parseLong(timestamp), role, appToken));
      } else {
        imTokenCallback.onError(new Error(-2, "刷新token失败"));
      }
    }

    result.success(null);
  }

  /**
   * Added in init and removed in unInit or on detach. Each callback becomes one event whose
   * "method" names the state change, plus a reason or code where the SDK supplies one.
   */
  ImSdkListener imSdkListener = new ImSdkListener() {

    @Override
    public void onConnecting() {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onIMEngineConnecting");

        mEvents.success(data);
      }
    }

    @Override
    public void onConnectSuccess() {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onIMEngineConnectSuccess");

        mEvents.success(data);
      }
    }

    @Override
    public void onConnectFailed(Error error) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onIMEngineConnectFailed");

        data.put("reason", error.getMsg());

        mEvents.success(data);
      }
    }

    @Override
    public void onDisconnect(int reason) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onIMEngineDisconnect");

        data.put("code", reason);

        mEvents.success(data);
      }
    }

    @Override
    public void onTokenExpired(ImTokenCallback imTokenCallback) {
      // The callback is stored before the event is sent so that a refreshToken call prompted by
      // the event always finds it. It is stored even when no Dart listener is attached.
      LiveIMPlugin.this.imTokenCallback = imTokenCallback;

      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onIMEngineTokenExpired");

        mEvents.success(data);
      }
    }

    @Override
    public void onReconnectSuccess(ArrayList<ImGroupInfo> arrayList) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onIMEngineReconnectSuccess");

        mEvents.success(data);
      }
    }
  };

  /**
   * Shared by all joined groups: added on each successful join and removed on a successful leave
   * or on detach.
   */
  private final ImMessageListener imMessageListener = new ImMessageListener() {

    @Override
    public void onRecvC2cMessage(ImMessage imMessage) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onRecvC2cMessage");

        // Each message is serialised with Gson and parsed back into a map so the event-channel
        // codec can carry it.
        data.put("data", GsonUtils.fromJson(GsonUtils.toJson(imMessage), new TypeToken<Map<String, Object>>() {}.getType()));

        mEvents.success(data);
      }
    }

    @Override
    public void onRecvGroupMessage(ImMessage imMessage, String groupId) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onRecvGroupMessage");

        data.put("data", GsonUtils.fromJson(GsonUtils.toJson(imMessage), new TypeToken<Map<String, Object>>() {}.getType()));

        mEvents.success(data);
      }
    }

    @Override
    public void onDeleteGroupMessage(String msgId, String groupId) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onDeleteGroupMessage");

        data.put("msgId", msgId);
        data.put("groupId", groupId);

        mEvents.success(data);
      }
    }

  };

  /**
   * Registered and removed at the same points as the message listener. Each callback includes the
   * groupId so the Dart side can tell groups apart.
   */
  private final ImGroupListener imGroupListener = new ImGroupListener() {

    @Override
    public void onMemberChange(String groupId, int memberCount, ArrayList<ImUser> joinUsers, ArrayList<ImUser> leaveUsers) {
      if (mEvents != null) {
        // Only this callback guards the conversion. A failure while converting the user lists is
        // printed and that one event is dropped instead of propagating into the SDK's callback
        // thread.
        try {
          Map<String, Object> data = new HashMap<>();
          data.put("method", "onMemberChanged");
          data.put("groupId", groupId);
          data.put("memberCount", memberCount);
          // The user lists become lists of maps; the target type has to be an ArrayList of maps
          // because the source is a JSON array, not an object.
          data.put("joinUsers", GsonUtils.fromJson(GsonUtils.toJson(joinUsers), new TypeToken<ArrayList<Map<String, Object>>>() {}.getType()));
          data.put("leaveUsers", GsonUtils.fromJson(GsonUtils.toJson(leaveUsers), new TypeToken<ArrayList<Map<String, Object>>>() {}.getType()));

          mEvents.success(data);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onExit(String groupId, int reason) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onExited");

        data.put("groupId", groupId);
        data.put("reason", reason);

        mEvents.success(data);
      }
    }

    @Override
    public void onMuteChange(String groupId, ImGroupMuteStatus imGroupMuteStatus) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onMuteChanged");

        data.put("groupId", groupId);
        // The mute status object becomes a map under "status", while the info change below puts
        // its map under "info".
        data.put("status", GsonUtils.fromJson(GsonUtils.toJson(imGroupMuteStatus), new TypeToken<Map<String, Object>>() {}.getType()));

        mEvents.success(data);
      }
    }

    @Override
    public void onInfoChange(String groupId, ImGroupInfoStatus imGroupInfoStatus) {
      if (mEvents != null) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", "onInfoChanged");

        data.put("groupId", groupId);
        data.put("info", GsonUtils.fromJson(GsonUtils.toJson(imGroupInfoStatus), new TypeToken<Map<String, Object>>() {}.getType()));

        mEvents.success(data);
      }
    }
  };

}
