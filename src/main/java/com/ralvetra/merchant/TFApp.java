/*
 * Runs at application start-up: it initialises the utility library, gives the default toast a
 * drawable background with centered white text, and pre-initialises analytics with a fixed channel
 * name.
 */
package com.ralvetra.merchant;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;

import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.umeng.commonsdk.UMConfigure;

public class TFApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(Constants.TAG, "onCreate: 应用启动");
        // Must run first: the ToastUtils calls below and Utils.getApp() in TFPlugins depend on it.
        Utils.init(this);
        ToastUtils.getDefaultMaker().setBgResource(R.drawable.c00000050_10dp);
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.getDefaultMaker().setTextColor(Color.WHITE);
        //预初始化友盟
        String appChannel = "Tencent";
        Log.i(Constants.TAG, "umeng 初始化 app_channel=" + appChannel);
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", appChannel);
        UMConfigure.setLogEnabled(true);
    }
}
