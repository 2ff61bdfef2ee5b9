/*
 * Launches PayCallBackActivity directly. A callback link is logged under the app's tag and closes
 * the page, while an intent without a link keeps the page open.
 */
package com.ralvetra.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayCallBackActivityTest {

    @Test
    public void callbackUriIsLoggedAndTheActivityFinishes() {
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("paydone://result?orderId=8"));
        // The activity is already finishing once setup has run, and the link is the last line
        // logged under Constants.TAG.
        assertTrue(Robolectric.buildActivity(PayCallBackActivity.class, callback).setup().get().isFinishing());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Constants.TAG);
        assertEquals("PayCallBackActivity uri is paydone://result?orderId=8", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void withoutUriItStaysOpenUntilANewIntent() {
        ActivityController<PayCallBackActivity> page = Robolectric.buildActivity(PayCallBackActivity.class, new Intent()).setup();
        assertFalse(page.get().isFinishing());
        // A new intent finishes the activity even though that intent carries no link either.
        page.newIntent(new Intent());
        assertTrue(page.get().isFinishing());
    }
}
