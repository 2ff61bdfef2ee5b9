/*
 * After each script line, prints only what that line caused: the messages sent to Dart, new toasts
 * and started activities. It does so once the main looper has run what the line posted.
 */
package com.ralvetra.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.aliyun.im.ImServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric, as Android, creates TFApp and launches MainActivity (AppRun); then each
 * line of the file that -Dplay names is played as Dart or the outside world would:
 * "CHANNEL METHOD [JSON-ARGUMENTS]" sends that call to the channel, "link URI" hands MainActivity
 * the link as a new intent, and "ACTION ARGS..." is done by ImServer (another user or the service).
 * It prints what the app sends to Dart, its toasts and the activities it starts.
 */
public class Start extends AppRun {

    @Test
    public void play() throws Exception {
        // Listening on every event channel means their events are received and printed as well.
        for (String channel : dart.eventChannels()) {
            dart.listen(channel);
        }
        System.out.println("started " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " and " + app.get().getClass().getSimpleName());
        int toasts = 0;
        // The script path comes from the play system property; without it the test fails before
        // playing anything.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            // The line is split into at most three words, so the JSON after the channel and method
            // may contain spaces.
            String[] words = line.trim().split(" ", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                if (words[0].equals("link")) {
                    app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                } else if (!server(line.trim().split(" "))) {
                    // Gson turns the JSON into maps, lists, strings, Doubles and booleans; when
                    // there is no third word, null arguments are sent.
                    dart.send(words[0], words[1], words.length > 2 ? new Gson().fromJson(words[2], Object.class) : null);
                }
            } catch (Exception e) {
                // A failing action is reported by its own exception rather than reflection's
                // wrapper, and the script goes on.
                System.out.println("  failed: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            idle();
            for (String sent : dart.log) {
                System.out.println("  " + sent);
            }
            dart.log.clear();
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // toasts is kept across lines, so each toast is printed only once.
            for (; toasts < shown.size(); toasts++) {
                System.out.println("  toast: " + text(shown.get(toasts)));
            }
            Intent started;
            // Each call takes the next started intent off the queue, so the loop ends once all of
            // them are printed.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("  starts activity: " + started.toUri(0));
            }
        }
    }

    /** Does the ImServer action that the line names, if there is one. */
    private static boolean server(String[] words) throws Exception {
        for (Method action : ImServer.class.getMethods()) {
            if (action.getName().equals(words[0]) && action.getParameterCount() == words.length - 1) {
                // The words are passed as Strings, and only the name and count are matched, so the
                // first such method found is the one called.
                action.invoke(ImServer.get(), (Object[]) Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        return false;
    }
}
