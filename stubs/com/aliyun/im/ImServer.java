// Replacement of the Aliyun IM server (not served), written from LiveIMPlugin: one in-memory object
// in this process that checks credentials, holds the groups, their members and messages, and pushes
// what happens to the user logged in on AliVCIMEngine. Its public methods are what other users and
// the service do; the start's file and the tests call them.
package com.aliyun.im;

import android.text.TextUtils;

import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImAuth;
import com.aliyun.im.interaction.ImGroupInfo;
import com.aliyun.im.interaction.ImGroupInfoStatus;
import com.aliyun.im.interaction.ImGroupListener;
import com.aliyun.im.interaction.ImGroupMuteStatus;
import com.aliyun.im.interaction.ImJoinGroupRsp;
import com.aliyun.im.interaction.ImListHistoryMessageReq;
import com.aliyun.im.interaction.ImListHistoryMessageRsp;
import com.aliyun.im.interaction.ImListRecentMessageReq;
import com.aliyun.im.interaction.ImListRecentMessageRsp;
import com.aliyun.im.interaction.ImMessage;
import com.aliyun.im.interaction.ImMessageLevel;
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ImServer {

    /** How many messages listRecentMessage answers at the most. */
    static final int RECENT = 20;

    private static final ImServer INSTANCE = new ImServer();

    private final Map<String, Group> groups = new HashMap<>();
    private long lastMessageId;

    private static class Group {
        final ImGroupInfo info = new ImGroupInfo();
        final Map<String, ImUser> members = new LinkedHashMap<>();
        final List<ImMessage> messages = new ArrayList<>();
    }

    /** A request that the server refuses. */
    static class Refused extends RuntimeException {
        final Error error;

        Refused(int code, String msg) {
            super(msg);
            error = new Error(code, msg);
        }
    }

    public static ImServer get() {
        return INSTANCE;
    }

    /** Why the credentials are refused, or null when they hold. */
    static String checkAuth(ImAuth auth) {
        if (auth == null || TextUtils.isEmpty(auth.nonce) || TextUtils.isEmpty(auth.role) || TextUtils.isEmpty(auth.token)) {
            return "credentials missing";
        }
        return auth.timestamp <= System.currentTimeMillis() / 1000 ? "credentials expired" : null;
    }

    /** The service creates a group, or empties the one of that id. */
    public void createGroup(String groupId) {
        Group group = new Group();
        group.info.groupId = groupId;
        groups.put(groupId, group);
    }

    /** Another user joins a group. */
    public void join(String userId, String groupId) {
        join(user(userId), groupId);
    }

    ImJoinGroupRsp join(ImUser user, String groupId) {
        Group group = group(groupId);
        group.members.put(user.userId, user);
        memberChange(group, user, true);
        ImJoinGroupRsp rsp = new ImJoinGroupRsp();
        rsp.groupInfo = group.info;
        return rsp;
    }

    /** A user leaves a group. */
    public void leave(String userId, String groupId) {
        Group group = memberGroup(groupId, userId);
        memberChange(group, group.members.remove(userId), false);
    }

    /** Another user sends a message to a group. */
    public void send(String userId, String groupId, String type, String data) {
        ImSendMessageToGroupReq req = new ImSendMessageToGroupReq();
        req.level = ImMessageLevel.NORMAL;
        req.type = Integer.parseInt(type);
        req.data = data;
        req.groupId = groupId;
        send(user(userId), req);
    }

    ImSendMessageToGroupRsp send(ImUser user, ImSendMessageToGroupReq req) {
        Group group = memberGroup(req.groupId, user.userId);
        ImMessage message = message(user, req.groupId, req.type, req.data, req.level);
        group.messages.add(message);
        toMember(group, user.userId, AliVCIMEngine.instance().messageManager.listeners,
                listener -> listener.onRecvGroupMessage(message, req.groupId));
        ImSendMessageToGroupRsp rsp = new ImSendMessageToGroupRsp();
        rsp.messageId = message.messageId;
        return rsp;
    }

    /** Another user sends a C2C message to the logged-in user. */
    public void sendC2c(String userId, String toUserId, String type, String data) {
        ImMessage message = message(user(userId), null, Integer.parseInt(type), data, ImMessageLevel.NORMAL);
        ImUser online = AliVCIMEngine.instance().user;
        if (online == null || !online.userId.equals(toUserId)) {
            throw new Refused(404, toUserId + " is not online");
        }
        AliVCIMEngine.tell(AliVCIMEngine.instance().messageManager.listeners, listener -> listener.onRecvC2cMessage(message));
    }

    /** The service deletes a message of a group. */
    public void deleteMessage(String groupId, String messageId) {
        Group group = group(groupId);
        if (!group.messages.removeIf(message -> message.messageId.equals(messageId))) {
            throw new Refused(404, "no message " + messageId + " in " + groupId);
        }
        toMember(group, null, AliVCIMEngine.instance().messageManager.listeners,
                listener -> listener.onDeleteGroupMessage(messageId, groupId));
    }

    /** The service removes a user from a group: that user exits it, reason 1, and the others see them leave. */
    public void kick(String groupId, String userId) {
        leave(userId, groupId);
        ImUser online = AliVCIMEngine.instance().user;
        if (online != null && online.userId.equals(userId)) {
            AliVCIMEngine.tell(groupListeners(), listener -> listener.onExit(groupId, 1));
        }
    }

    /** The service mutes a whole group, or lifts that. */
    public void mute(String groupId, String muteAll) {
        ImGroupMuteStatus status = new ImGroupMuteStatus();
        status.muteAll = Boolean.parseBoolean(muteAll);
        toMember(group(groupId), null, groupListeners(), listener -> listener.onMuteChange(groupId, status));
    }

    /** The service changes a group's info. */
    public void changeInfo(String groupId, String groupMeta) {
        Group group = group(groupId);
        group.info.groupMeta = groupMeta;
        ImGroupInfoStatus status = new ImGroupInfoStatus();
        status.groupMeta = groupMeta;
        toMember(group, null, groupListeners(), listener -> listener.onInfoChange(groupId, status));
    }

    /** The service says that the logged-in user's token has expired. */
    public void expireToken() {
        if (AliVCIMEngine.instance().user == null) {
            throw new Refused(403, "not logged in");
        }
        AliVCIMEngine.instance().tokenExpired();
    }

    ImListRecentMessageRsp listRecent(String userId, ImListRecentMessageReq req) {
        List<ImMessage> messages = memberGroup(req.groupId, userId).messages;
        ImListRecentMessageRsp rsp = new ImListRecentMessageRsp();
        rsp.groupId = req.groupId;
        rsp.messageList = new ArrayList<>(messages.subList(Math.max(0, messages.size() - RECENT), messages.size()));
        return rsp;
    }

    /** Messages are stored oldest first, the order of ImSortType.ASC. */
    ImListHistoryMessageRsp listHistory(String userId, ImListHistoryMessageReq req) {
        List<ImMessage> found = new ArrayList<>();
        for (ImMessage message : memberGroup(req.groupId, userId).messages) {
            if ((req.type == null || message.type == req.type)
                    && (req.beginTime == 0 || message.timestamp >= req.beginTime)
                    && (req.endTime == 0 || message.timestamp <= req.endTime)) {
                found.add(message);
            }
        }
        int from = (int) Math.min(req.nextPageToken, found.size());
        int to = Math.min(from + req.pageSize, found.size());
        ImListHistoryMessageRsp rsp = new ImListHistoryMessageRsp();
        rsp.messageList = new ArrayList<>(found.subList(from, to));
        rsp.hasMore = to < found.size();
        rsp.nextPageToken = rsp.hasMore ? to : 0;
        return rsp;
    }

    ArrayList<ImGroupInfo> groupsOf(String userId) {
        ArrayList<ImGroupInfo> infos = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(userId)) {
                infos.add(group.info);
            }
        }
        return infos;
    }

    private Group group(String groupId) {
        Group group = groups.get(groupId);
        if (group == null) {
            throw new Refused(404, "no group " + groupId);
        }
        return group;
    }

    /** The group, when the user is in it. */
    private Group memberGroup(String groupId, String userId) {
        Group group = group(groupId);
        if (!group.members.containsKey(userId)) {
            throw new Refused(403, userId + " is not in " + groupId);
        }
        return group;
    }

    private static ImUser user(String userId) {
        ImUser user = new ImUser();
        user.userId = userId;
        return user;
    }

    private ImMessage message(ImUser sender, String groupId, int type, String data, ImMessageLevel level) {
        ImMessage message = new ImMessage();
        message.messageId = String.valueOf(++lastMessageId);
        message.groupId = groupId;
        message.sender = sender;
        message.type = type;
        message.data = data;
        message.level = level;
        message.timestamp = System.currentTimeMillis();
        return message;
    }

    private List<ImGroupListener> groupListeners() {
        return AliVCIMEngine.instance().groupManager.listeners;
    }

    /** A user has joined or left: the logged-in user, when another member, sees the change. */
    private void memberChange(Group group, ImUser user, boolean joined) {
        ArrayList<ImUser> joinUsers = new ArrayList<>();
        ArrayList<ImUser> leaveUsers = new ArrayList<>();
        (joined ? joinUsers : leaveUsers).add(user);
        int count = group.members.size();
        toMember(group, user.userId, groupListeners(),
                listener -> listener.onMemberChange(group.info.groupId, count, joinUsers, leaveUsers));
    }

    /** Tells the listeners when the logged-in user is in the group and is not the one who acted. */
    private <L> void toMember(Group group, String actor, List<L> listeners, Consumer<L> event) {
        ImUser online = AliVCIMEngine.instance().user;
        if (online != null && group.members.containsKey(online.userId) && !online.userId.equals(actor)) {
            AliVCIMEngine.tell(listeners, event);
        }
    }
}
