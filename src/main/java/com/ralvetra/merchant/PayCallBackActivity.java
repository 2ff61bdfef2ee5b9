/*
 * Receives a payment-completion link, logs its data URI and closes itself; a link delivered to an
 * existing instance through onNewIntent also just closes it.
 */
package com.ralvetra.merchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class PayCallBackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent or its URI is null it returns before finish(), so the activity stays
        // open.
        if (getIntent() == null) {
            Log.i(Constants.TAG, "PayCallBackActivity intent is null");
            return;
        }
        Uri uri = getIntent().getData();
        if (uri == null) {
            Log.i(Constants.TAG, "PayCallBackActivity uri is null");
            return;
        }
        Log.i(Constants.TAG, "PayCallBackActivity uri is " + uri);//支付完成的回调
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }
}
