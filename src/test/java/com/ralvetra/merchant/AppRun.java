/*
 * Each test starts MainActivity as the launcher would and then plays Dart, sending method calls
 * over the Flutter engine's messenger. It reads the replies, toasts and logs that the app
 * produces. Replies and events are delivered on the main looper, so call idles the looper before
 * it reads a reply.
 */
package com.ralvetra.merchant;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.im.AliVCIMEngine;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Runs the app as Android starts it, with the test as its Dart side. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /**
     * Method channel names the tests call: TF carries payment and device calls, IM the live chat
     * calls.
     */
    static final String TF = "tfchannel";
    static final String IM = "plugins.livepush.im.methodchannel";

    ActivityController<MainActivity> app;
    BinaryMessenger dart;

    @Before
    public void launch() {
        // the IM replacement is one engine for the whole process: each test starts logged out
        AliVCIMEngine.instance().unInit();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    void launch(Intent intent) {
        // setup takes the activity through create, start and resume, so its engine and plugins
        // exist before dart is read from it.
        app = Robolectric.buildActivity(MainActivity.class, intent).setup();
        dart = app.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Dart's call, with arguments as key, value...; answers the reply once the main looper idles. */
    Object call(String channel, String method, Object... keyValues) {
        // With no key-values, Dart sends null arguments rather than an empty map.
        BinaryMessenger.Reply reply = dart.send(channel, method, keyValues.length == 0 ? null : map(keyValues));
        idle();
        assertTrue(method + " answered", reply.answered);
        assertNull(reply.error);
        return reply.value;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read two at a time, so an odd count throws; map("groupId", "g1") gives
        // {groupId=g1}.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet.
        return toast == null ? null : text(toast);
    }

    /** utilcodex shows its own view, so the text is read from it. */
    static String text(Toast toast) {
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
