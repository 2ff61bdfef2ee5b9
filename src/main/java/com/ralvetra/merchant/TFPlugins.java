/*
 * Native side of the tfchannel method channel: onAttachedToEngine registers this object as
 * handler, and onMethodCall dispatches on the method name. The branches launch payments, check
 * installed apps, install an APK, set up notification channels or return the analytics id. Most
 * branches act on ActivityUtils.getTopActivity() or Utils.getApp(), so they rely on TFApp having
 * called Utils.init. Each recognised method replies once through result, usually with null. A
 * method name not listed, or a toPayWithAliPay call whose channel matches none of its three
 * values, gets no reply.
 */
package com.ralvetra.merchant;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.Utils;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.umeng.commonsdk.UMConfigure;
import com.unionpay.UPPayAssistEx;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TFPlugins implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Set on attach and cleared on detach, so it is null outside an engine binding.
     */
    private MethodChannel tfchannel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        tfchannel = new MethodChannel(binding.getBinaryMessenger(), "tfchannel");
        tfchannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Removing the handler before dropping the field stops further calls from reaching this
        // instance after the engine lets go of it.
        tfchannel.setMethodCallHandler(null);
        tfchannel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.i(Constants.TAG, "native run tfchannel " + call.method + ", " + call.arguments);
        // Each branch compares call.method with TextUtils.equals, which tolerates null.
        if (TextUtils.equals(call.method, "methodTest")) {
            result.success(null);
        } else if (TextUtils.equals(call.method, "isAliPayInstalled")) {
            //是否安装了支付宝
            result.success(isAliPayInstalled());
        } else if (TextUtils.equals(call.method, "toPayWithAliPay")) {
            //使用支付宝支付
            String channel = call.argument("channel");

            // The two unified-pay branches differ only in payChannel; an empty appPayRequest skips
            // the request but still replies null.
            if (TextUtils.equals(channel, "uppay_alipay_minipro")) {
                //银联支付宝小程序支付
                String appPayRequest = call.argument("appPayRequest");
                if (!TextUtils.isEmpty(appPayRequest)) {
                    UnifyPayRequest msg = new UnifyPayRequest();
                    msg.payChannel = "03";
                    msg.payData = appPayRequest;
                    // The request is sent from whichever activity is on top at the time of the
                    // call.
                    UnifyPayPlugin.getInstance(ActivityUtils.getTopActivity())
                            .sendPayRequest(msg);
                }
                result.success(null);
            } else if (TextUtils.equals(channel, "uppay_alipay_b2b")) {
                //银联支付宝b2b支付
                String appPayRequest = call.argument("appPayRequest");
                if (!TextUtils.isEmpty(appPayRequest)) {
                    UnifyPayRequest msg = new UnifyPayRequest();
                    msg.payChannel = "06";
                    msg.payData = appPayRequest;
                    UnifyPayPlugin.getInstance(ActivityUtils.getTopActivity())
                            .sendPayRequest(msg);
                }
                result.success(null);
            } else if (TextUtils.equals(channel, "common_alipay_minipro")) {
                //普通支付宝支付
                String payInfo = call.argument("payInfo");
                if (!TextUtils.isEmpty(payInfo)) {
                    // payInfo is opened as a URI with ACTION_VIEW, letting whatever app handles
                    // that link take over.
                    Uri uri = Uri.parse(payInfo);
                    ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                result.success(null);
            }

        } else if (TextUtils.equals(call.method, "instJPush")) {
            //注册通知通道
            initChannel();
            result.success(null);
        } else if (TextUtils.equals(call.method, "getUMID")) {
            //获取友盟id
            String umidString = UMConfigure.getUMIDString(Utils.getApp());
            // A null or empty id is replaced with readable placeholder text, so Dart always gets a
            // map with a umid key.
            if (umidString == null || umidString.isEmpty()) {
                umidString = "未获取到";
            }
            Map<String, String> umRet = new HashMap<>();
            umRet.put("umid", umidString);
            result.success(umRet);
        } else if (TextUtils.equals(call.method, "hasInstallSZRMB")) {
            // 是否安装了数字人民币
            boolean isAppInstalled = AppUtils.isAppInstalled("cn.gov.pbc.dcep");
            result.success(isAppInstalled);
        } else if (TextUtils.equals(call.method, "toPayWithSZRMB")) {
            // 使用数字人民币支付
            String h5PayUrl = call.argument("h5PayUrl");
            // Opens h5PayUrl with ACTION_VIEW from the top activity, so whichever app handles that
            // URL shows the payment page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(h5PayUrl);
            intent.setData(content_url);
            ActivityUtils.getTopActivity().startActivity(intent);
            result.success(null);
        } else if (TextUtils.equals(call.method, "installApk")) {
            //安装apk
            String filePath = call.argument("filePath");
            // IntentUtils builds the install intent from filePath; the installer is launched from
            // the top activity.
            ActivityUtils.getTopActivity().startActivity(IntentUtils.getInstallAppIntent(filePath));
            result.success(null);
        } else if (TextUtils.equals(call.method, "toPayWithCloudPay")) {
            String tn = call.argument("appPayInfo");
            // appPayInfo is passed as tn with two null arguments and a fixed mode string, started
            // from the top activity.
            UPPayAssistEx.startPay(ActivityUtils.getTopActivity(), null, null, tn, "00");
            result.success(null);
        }
    }

    // 初始化通知通道
    private void initChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // All four channels below join this group and use high importance with lights and
                // vibration. Creating them again with the same ids does not duplicate them, so
                // repeated instJPush calls are harmless.
                NotificationChannelGroup channelGroup = new NotificationChannelGroup("TFYXOPPOPUSH", "同福云商");
                notificationManager.createNotificationChannelGroup(channelGroup);
                List<NotificationChannel> channels = new ArrayList<>();
                //普通消息
                NotificationChannel ordinaryChannel = new NotificationChannel("TFYXOPPODOINGS", "日常推送", NotificationManager.IMPORTANCE_HIGH);
                ordinaryChannel.setGroup("TFYXOPPOPUSH");
                ordinaryChannel.enableLights(true);
                ordinaryChannel.enableVibration(true);
                channels.add(ordinaryChannel);
                //账户消息
                NotificationChannel accountChannel = new NotificationChannel("TFYXOPPOACCOUNT", "设备提醒", NotificationManager.IMPORTANCE_HIGH);
                accountChannel.setGroup("TFYXOPPOPUSH");
                accountChannel.enableLights(true);
                accountChannel.enableVibration(true);
                channels.add(accountChannel);
                //财务消息
                NotificationChannel financeChannel = new NotificationChannel("TFYXOPPFINANCE", "消费信息", NotificationManager.IMPORTANCE_HIGH);
                financeChannel.setGroup("TFYXOPPOPUSH");
                financeChannel.enableLights(true);
                financeChannel.enableVibration(true);
                channels.add(financeChannel);
                //物流消息
                NotificationChannel expressChannel = new NotificationChannel("TFYXOPPOEXPRESS", "物流信息", NotificationManager.IMPORTANCE_HIGH);
                expressChannel.setGroup("TFYXOPPOPUSH");
                expressChannel.enableLights(true);
                expressChannel.enableVibration(true);
                channels.add(expressChannel);
                // Registers all four in one call once the list is built.
                notificationManager.createNotificationChannels(channels);
            }
        }
    }

    private boolean isAliPayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // True when at least one activity can handle the alipays scheme link with the default
        // category, meaning some installed app claims it.
        return !Utils.getApp().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
