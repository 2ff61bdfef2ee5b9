/*
 * Drives a UnionPay payment from Dart, then feeds the payment app's result back to MainActivity
 * and checks the toast that each pay_result value brings.
 */
package com.ralvetra.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CloudPayResultTest extends AppRun {

    /** Dart pays with UnionPay; the payment app answers with the given result. */
    private void payAndAnswer(Intent answer) {
        call(TF, "toPayWithCloudPay", "appPayInfo", "tn-1");
        // The payment is started for a result, and its intent carries the order number as tn.
        ShadowActivity.IntentForResult pay = shadowOf(app.get()).getNextStartedActivityForResult();
        assertEquals("tn-1", pay.intent.getStringExtra("tn"));
        assertEquals("00", pay.intent.getStringExtra("mode"));
        // Handing the result back through the shadow reaches the activity's onActivityResult, and
        // idle then lets the toast show.
        shadowOf(app.get()).receiveResult(pay.intent, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void successShowsItsToast() {
        payAndAnswer(new Intent().putExtra("pay_result", "success"));
        assertEquals("云闪付支付成功", lastToast());
    }

    @Test
    public void failAndCancelShowTheirToastsAndNoResultShowsNone() {
        payAndAnswer(new Intent().putExtra("pay_result", "fail"));
        assertEquals("云闪付支付失败!", lastToast());
        // An upper-case CANCEL still gives the cancel toast.
        payAndAnswer(new Intent().putExtra("pay_result", "CANCEL"));
        assertEquals("用户取消了云闪付支付", lastToast());

        // A null result, one without extras and one without pay_result show no toast, so the count
        // stays the same.
        int shown = ShadowToast.shownToastCount();
        payAndAnswer(null);
        payAndAnswer(new Intent());
        payAndAnswer(new Intent().putExtra("other", "success"));
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
