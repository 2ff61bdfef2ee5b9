// Stand-in for ChinaUMS's UnifyPay SDK (not served): it logs the request that it would hand to the
// payment app, and never answers "paid".
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {

    public static UnifyPayPlugin getInstance(Context context) {
        return new UnifyPayPlugin();
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "payChannel=" + request.payChannel + " payData=" + request.payData);
    }
}
