/*
 * Tests the IM plugin through its method channel and event channel against ImServer, the in-memory
 * server. Dart requests answer 0 on success and 1 when refused. Connection changes, message lists
 * and what other users do arrive as events instead. Each test gets a freshly launched app, an
 * initialised engine and the group g1. Events are read only after idling the main looper, since
 * the engine posts its callbacks there.
 */
package com.ralvetra.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.aliyun.im.ImServer;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LiveIMPluginTest extends AppRun {

    /**
     * Login timestamps are in seconds: LATER is an hour ahead and EARLIER a second past, so a
     * login with EARLIER counts as expired. Both are fixed when the class loads.
     */
    private static final long LATER = System.currentTimeMillis() / 1000 + 3600;
    private static final long EARLIER = System.currentTimeMillis() / 1000 - 1;

    private final ImServer server = ImServer.get();
    private List<Object> events;

    @Before
    public void initIM() {
        // Listening starts before init so that no event of the test is missed; the list grows as
        // events are delivered.
        events = dart.listen("plugins.livepush.im.eventchannel");
        assertEquals(0, im("init", "deviceId", "d1", "appId", "app", "appSign", "sign"));
        server.createGroup("g1");
    }

    private Object im(String method, Object... keyValues) {
        return call(IM, method, keyValues);
    }

    private Object login(String userId, long expiry) {
        return im("login", "userId", userId, "nonce", "n1", "timestamp", String.valueOf(expiry), "role", "r", "app_token", "t1");
    }

    /**
     * Idles first, because events are posted to the main looper and would otherwise not be in the
     * list yet.
     */
    private Map<?, ?> last() {
        idle();
        return (Map<?, ?>) events.get(events.size() - 1);
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object event : events) {
            names.add(((Map<?, ?>) event).get("method"));
        }
        return names;
    }

    private static List<?> messages(Map<?, ?> event) {
        return (List<?>) ((Map<?, ?>) event.get("data")).get("messageList");
    }

    private static Object text(Object message) {
        return ((Map<?, ?>) message).get("data");
    }

    @Test
    public void loginJoinSendLeaveAndLogout() {
        assertEquals(0, login("alice", LATER));
        assertEquals(1, im("isLogin"));
        assertEquals(0, im("joinGroup", "groupId", "g1"));
        assertEquals(0, im("sendGroupMessage", "groupId", "g1", "type", "1", "data", "hi"));
        assertEquals(0, im("leaveGroup", "groupId", "g1"));
        assertEquals(0, im("logout"));
        assertEquals(0, im("isLogin"));
        // Logout adds onIMEngineDisconnect after the two login events, and its code is 0.
        assertEquals(Arrays.asList("onIMEngineConnecting", "onIMEngineConnectSuccess", "onIMEngineDisconnect"), names());
        assertEquals(0, last().get("code"));
        assertEquals(0, im("unInit"));
    }

    @Test
    public void refusedRequestsAnswerOne() {
        // Without init the engine refuses the login, which answers 1.
        im("unInit");
        assertEquals(1, login("alice", LATER));
        // Init without appSign is refused with a non-zero answer.
        assertNotEquals(0, im("init", "appId", "app"));
        // This init succeeds, but nobody is logged in, so the group requests below answer 1.
        im("init", "appId", "app", "appSign", "sign");
        assertEquals(1, im("joinGroup", "groupId", "g1"));
        assertEquals(1, im("sendGroupMessage", "groupId", "g1", "type", "1", "data", "hi"));
        assertEquals(1, im("leaveGroup", "groupId", "g1"));
        // An empty userId, an expired timestamp and an empty app_token are each refused.
        assertEquals(1, login("", LATER));
        assertEquals(1, login("alice", EARLIER));
        assertEquals(1, im("login", "userId", "alice", "nonce", "n1", "timestamp", String.valueOf(LATER), "role", "r", "app_token", ""));
        assertEquals(0, im("isLogin"));

        assertEquals(0, login("alice", LATER));
        // Even when logged in, requests fail for a group that does not exist and for g1, which
        // alice has not joined.
        assertEquals(1, im("joinGroup", "groupId", "nowhere"));
        assertEquals(1, im("sendGroupMessage", "groupId", "g1", "type", "1", "data", "hi"));
        assertEquals(1, im("leaveGroup", "groupId", "g1"));
        // listRecentMessage answers null and reports its outcome as an event, here a failure that
        // carries the server's reason.
        assertNull(im("listRecentMessage", "groupId", "g1"));
        assertEquals("onListRecentMessageFailure", last().get("method"));
        assertEquals("alice is not in g1", last().get("reason"));
    }

    @Test
    public void callsPendingTogetherAreEachAnswered() {
        login("alice", LATER);
        server.createGroup("g2");
        // Both calls are sent before the looper runs, so each reply must be matched to its own
        // call.
        BinaryMessenger.Reply first = dart.send(IM, "joinGroup", map("groupId", "g1"));
        BinaryMessenger.Reply second = dart.send(IM, "joinGroup", map("groupId", "g2"));
        idle();
        assertEquals(Arrays.asList(0, 0), Arrays.asList(first.value, second.value));
        first = dart.send(IM, "sendGroupMessage", map("groupId", "g1", "type", "1", "data", "a"));
        second = dart.send(IM, "sendGroupMessage", map("groupId", "g2", "type", "1", "data", "b"));
        idle();
        assertEquals(Arrays.asList(0, 0), Arrays.asList(first.value, second.value));
    }

    @Test
    public void messageListsComeAsEventsAndPage() {
        login("alice", LATER);
        im("joinGroup", "groupId", "g1");
        server.join("bob", "g1");
        // Gives 25 messages, m0 to m24; every fifth one (m0, m5, ..., m20) has type 2 and the rest
        // type 1.
        for (int i = 0; i < 25; i++) {
            server.send("bob", "g1", i % 5 == 0 ? "2" : "1", "m" + i);
        }

        assertNull(im("listRecentMessage", "groupId", "g1"));
        assertEquals("onListRecentMessageSuccess", last().get("method"));
        // The recent list is capped at 20 and ends with the newest message, m24.
        assertEquals(20, messages(last()).size());
        assertEquals("m24", text(messages(last()).get(19)));

        assertNull(im("listHistoryMessage", "groupId", "g1"));
        assertEquals("onListHistoryMessageSuccess", last().get("method"));
        // History starts at the oldest message, m0, in pages of 20. So 25 messages give a first
        // page with hasMore true and a second page of 5 that starts at m20.
        assertEquals("m0", text(messages(last()).get(0)));
        assertEquals(20, messages(last()).size());
        Map<?, ?> page = (Map<?, ?>) last().get("data");
        assertEquals(true, page.get("hasMore"));
        // The token comes back from the event map as a Double, so it is turned into a whole number
        // before it is sent as text.
        im("listHistoryMessage", "groupId", "g1", "nextPageToken", String.valueOf(((Double) page.get("nextPageToken")).longValue()));
        assertEquals(5, messages(last()).size());
        assertEquals("m20", text(messages(last()).get(0)));
        assertEquals(false, ((Map<?, ?>) last().get("data")).get("hasMore"));

        // Filtering by type 2 leaves only the five messages of that type, oldest first.
        im("listHistoryMessage", "groupId", "g1", "type", "2");
        assertEquals(Arrays.asList("m0", "m5", "m10", "m15", "m20"), Arrays.asList(messages(last()).stream().map(LiveIMPluginTest::text).toArray()));
        // beginTime is in milliseconds, so LATER * 1000 is an hour ahead and no message is that
        // new.
        im("listHistoryMessage", "groupId", "g1", "beginTime", String.valueOf(LATER * 1000));
        assertEquals(0, messages(last()).size());
    }

    @Test
    public void refreshTokenKeepsOrEndsTheSession() {
        login("alice", LATER);
        // The expiry reaches Dart as an event before any refresh is sent.
        server.expireToken();
        assertEquals("onIMEngineTokenExpired", last().get("method"));
        im("refreshToken", "isSuccess", "success", "nonce", "n2", "timestamp", String.valueOf(LATER), "role", "r", "app_token", "t2");
        assertEquals("onIMEngineReconnectSuccess", last().get("method"));
        assertEquals(1, im("isLogin"));

        server.expireToken();
        // New credentials with an expired timestamp are refused, which ends the session.
        im("refreshToken", "isSuccess", "success", "nonce", "n2", "timestamp", String.valueOf(EARLIER), "role", "r", "app_token", "t2");
        assertEquals("onIMEngineDisconnect", last().get("method"));
        assertEquals(0, im("isLogin"));

        login("alice", LATER);
        server.expireToken();
        // Idling delivers the expiry to the plugin before refreshToken is sent.
        idle();
        // A failed refresh gives a connect failure with the reason, then a disconnect with code
        // -2, and leaves no session.
        im("refreshToken", "isSuccess", "fail");
        assertEquals(Arrays.asList("onIMEngineConnectFailed", "onIMEngineDisconnect"), names().subList(names().size() - 2, names().size()));
        assertEquals("刷新token失败", ((Map<?, ?>) events.get(events.size() - 2)).get("reason"));
        assertEquals(-2, last().get("code"));
        assertEquals(0, im("isLogin"));
    }

    @Test
    public void whatOthersAndTheServiceDoReachesDart() {
        login("alice", LATER);
        im("joinGroup", "groupId", "g1");

        server.join("bob", "g1");
        assertEquals("onMemberChanged", last().get("method"));
        // Member changes carry the group's new count, which is two once bob is in.
        assertEquals(2, last().get("memberCount"));
        assertEquals("bob", ((Map<?, ?>) ((List<?>) last().get("joinUsers")).get(0)).get("userId"));

        server.send("bob", "g1", "1", "hello");
        assertEquals("onRecvGroupMessage", last().get("method"));
        Map<?, ?> message = (Map<?, ?>) last().get("data");
        assertEquals("hello", message.get("data"));
        assertEquals("bob", ((Map<?, ?>) message.get("sender")).get("userId"));

        server.sendC2c("bob", "alice", "1", "psst");
        assertEquals("onRecvC2cMessage", last().get("method"));
        assertEquals("psst", ((Map<?, ?>) last().get("data")).get("data"));

        server.deleteMessage("g1", (String) message.get("messageId"));
        assertEquals("onDeleteGroupMessage", last().get("method"));
        assertEquals(message.get("messageId"), last().get("msgId"));

        // The mute state is passed as text, and Dart receives muteAll as a boolean.
        server.mute("g1", "true");
        assertEquals("onMuteChanged", last().get("method"));
        assertEquals(true, ((Map<?, ?>) last().get("status")).get("muteAll"));

        server.changeInfo("g1", "notice");
        assertEquals("onInfoChanged", last().get("method"));
        assertEquals("notice", ((Map<?, ?>) last().get("info")).get("groupMeta"));

        server.leave("bob", "g1");
        assertEquals(1, last().get("memberCount"));
        assertEquals("bob", ((Map<?, ?>) ((List<?>) last().get("leaveUsers")).get(0)).get("userId"));

        server.kick("g1", "alice");
        assertEquals("onExited", last().get("method"));
        assertEquals(1, last().get("reason"));
    }
}
