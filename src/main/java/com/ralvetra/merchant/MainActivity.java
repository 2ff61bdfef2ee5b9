/*
 * Hosts the Flutter UI, registers two native plugins and opens com.messages/live, through which
 * deep links reach Dart. A link that launched the app is checked when Dart calls checkChannelCode,
 * and a later link arrives through onNewIntent. Both paths run handleChannelCode, which parses the
 * link's query into a map and invokes a Dart method picked by pageType. onActivityResult shows a
 * pay_result extra as a toast.
 */
package com.ralvetra.merchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {

    /**
     * Null until configureFlutterEngine runs; handleChannelCode does nothing while it is null.
     */
    MethodChannel channel;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new TFPlugins());
        flutterEngine.getPlugins().add(new LiveIMPlugin());
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.messages/live");
        // Every call on this channel is answered with null, including unknown methods; only
        // checkChannelCode has an effect.
        channel.setMethodCallHandler((call, result) -> {
            if (call.method.equals("checkChannelCode")) {
                //检查分享码
                handleChannelCode();
            }
            result.success(null);
        });
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets handleChannelCode, which reads getIntent(), see
        // the new link rather than the launch one.
        setIntent(intent);
        handleChannelCode();
    }

    void handleChannelCode() {
        Uri uri = getIntent().getData();
        Log.d("Sqflite", "handleChannelCode: " + uri);
        if (uri != null && channel != null) {
            if (TextUtils.equals(uri.getScheme(), "merchanttfjtcomlive")) {
                try {
                    String url = uri.toString();
                    String query = url.startsWith("merchanttfjtcomlive://?") ? url.replace("merchanttfjtcomlive://?", "") : url.replace("merchanttfjtcomlive://", "");
                    String[] pairs = query.split("&");
                    Map<String, String> params = new HashMap<>();
                    for (String pair : pairs) {
                        // Limit 2 keeps later = signs in the value: a=b=c gives key a and value
                        // b=c. A pair with no = maps to an empty string, and a repeated key keeps
                        // its last value.
                        String[] split = pair.split("=", 2);
                        params.put(split[0], split.length > 1 ? Uri.decode(split[1]) : "");
                    }
                    Log.d("Sqflite", "handleChannelCode: " + params);
                    // A missing pageType is treated as empty, which falls to the liveplancode
                    // branch; the example above invokes custom with {pageType=custom, id=a b}.
                    String type = params.get("pageType");
                    if (type == null) type = "";
                    if (TextUtils.equals("toGoodDetails", type)) {
                        channel.invokeMethod("toGoodDetails", params);
                    } else if (TextUtils.equals("toGroupHomePage", type)) {
                        channel.invokeMethod("toGroupHomePage", params);
                    } else if (TextUtils.equals("custom", type)) {
                        channel.invokeMethod("custom", params);
                    } else {
                        channel.invokeMethod("liveplancode", params);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(Constants.TAG, "---onActivityResult---");
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        String payResult = extras.getString("pay_result");
        if (payResult == null) {
            return;
        }
        // Any pay_result other than success, fail or cancel leaves this empty, and the empty
        // string is still passed to showLong.
        String noticeStr = "";
        if (payResult.equalsIgnoreCase("success")) {
            noticeStr = "云闪付支付成功";
        } else if (payResult.equalsIgnoreCase("fail")) {
            noticeStr = "云闪付支付失败!";
        } else if (payResult.equalsIgnoreCase("cancel")) {
            noticeStr = "用户取消了云闪付支付";
        }
        ToastUtils.showLong(noticeStr);
    }
}
