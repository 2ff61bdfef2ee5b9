// Stand-in for the Flutter embedding (not served): joins the native channels to a Dart side that a
// run or a test drives in Dart's place. Dart sends method calls to a channel by name and reads the
// reply, listens on event channels and reads the calls that native code invokes. Every value that
// crosses is checked as Flutter's standard codec takes it.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new LinkedHashMap<>();

    /** All that native code sends to Dart, as text, in order: replies, invoked calls and events. */
    public final List<String> log = new ArrayList<>();
    /** The calls native code invoked on Dart, by channel. */
    public final Map<String, List<MethodCall>> invoked = new HashMap<>();

    /** Dart's view of the answer to one call. */
    public static class Reply {
        public boolean answered;
        public Object value;
        public String error;
    }

    /** Dart sends a method call to a channel; the reply is filled in when native code answers. */
    public Reply send(String channel, String method, Object arguments) {
        check(arguments);
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        try {
            if (handler == null) {
                throw new IllegalStateException("MissingPluginException: no handler on " + channel);
            }
            handler.onMethodCall(new MethodCall(method, arguments), result -> {
                if (reply.answered) {
                    throw new IllegalStateException("Reply already submitted");
                }
                check(result);
                reply.answered = true;
                reply.value = result;
                log.add("reply " + channel + " " + method + ": " + result);
            });
        } catch (RuntimeException e) {
            if (!reply.answered) {
                reply.answered = true;
                reply.error = e.toString();
                log.add("error " + channel + " " + method + ": " + e);
            }
        }
        return reply;
    }

    /** Dart listens on an event channel; the list gets each event as it comes. */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        // Passes null as the listen arguments; in Flutter they are what Dart's
        // receiveBroadcastStream was given.
        streamHandlers.get(channel).onListen(null, event -> {
            check(event);
            events.add(event);
            log.add("event " + channel + ": " + event);
        });
        return events;
    }

    /** The event channels that native code has set up. */
    public List<String> eventChannels() {
        return new ArrayList<>(streamHandlers.keySet());
    }

    void invoke(String channel, MethodCall call) {
        check(call.arguments);
        invoked.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
        log.add("invoke " + channel + " " + call.method + ": " + call.arguments);
    }

    /** Throws as Flutter's standard codec does for a value that it can't encode. */
    static void check(Object value) {
        // Accepts fewer types than Flutter's standard codec, which also takes Short, Byte, Float,
        // BigInteger, other CharSequences, and int, long, float and double arrays.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                check(item);
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                check(entry.getKey());
                check(entry.getValue());
            }
        } else if (!(value == null || value instanceof Boolean || value instanceof Integer
                || value instanceof Long || value instanceof Double || value instanceof String
                || value instanceof byte[])) {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }
}
