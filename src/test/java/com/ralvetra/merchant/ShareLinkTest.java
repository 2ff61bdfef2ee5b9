/*
 * Hands MainActivity links of the app's own scheme and checks what it sends to Dart on the
 * com.messages/live channel. The pageType usually names the method, and all query pairs become the
 * arguments. A link given at launch is held until Dart asks for it with checkChannelCode.
 */
package com.ralvetra.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;

import java.util.List;

public class ShareLinkTest extends AppRun {

    private static final String LIVE = "com.messages/live";

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private MethodCall lastSent() {
        // invoked keeps the calls sent to Dart per channel; null means nothing was sent on this
        // one.
        List<MethodCall> calls = dart.invoked.get(LIVE);
        return calls == null ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void launchLinkReachesDartOnCheckChannelCode() {
        launch(link("merchanttfjtcomlive://?pageType=toGoodDetails&goodsId=7"));
        assertNull(lastSent());
        dart.send(LIVE, "checkChannelCode", null);
        assertEquals("toGoodDetails", lastSent().method);
        assertEquals(map("pageType", "toGoodDetails", "goodsId", "7"), lastSent().arguments);
    }

    @Test
    public void newLinksGoByPageType() {
        // A link without '?' is read the same way as one with it.
        app.newIntent(link("merchanttfjtcomlive://pageType=toGroupHomePage&groupId=3"));
        assertEquals("toGroupHomePage", lastSent().method);
        assertEquals(map("pageType", "toGroupHomePage", "groupId", "3"), lastSent().arguments);

        app.newIntent(link("merchanttfjtcomlive://?pageType=custom&flag"));
        assertEquals("custom", lastSent().method);
        // A key with no value arrives as an empty string.
        assertEquals(map("pageType", "custom", "flag", ""), lastSent().arguments);

        app.newIntent(link("merchanttfjtcomlive://?pageType=custom&pageType=plan9"));
        assertEquals("liveplancode", lastSent().method);
        // With pageType given twice, the later value wins, and this link goes out as liveplancode.
        assertEquals(map("pageType", "plan9"), lastSent().arguments);

        app.newIntent(link("merchanttfjtcomlive://?code=42"));
        assertEquals("liveplancode", lastSent().method);
    }

    @Test
    public void otherSchemesAndNoLinkSendNothing() {
        // Another scheme, or no link at all, sends nothing, even after checkChannelCode.
        app.newIntent(link("https://example.com/?pageType=toGoodDetails"));
        app.newIntent(new Intent(Intent.ACTION_VIEW));
        dart.send(LIVE, "checkChannelCode", null);
        assertNull(lastSent());
    }
}
