// Stand-in for UnionPay's payment SDK (not served): it starts the payment app for result on the
// given activity with tn and mode. Only that app's answer, in the pay_result extra, reaches the
// activity's onActivityResult; the stand-in never answers "paid" by itself.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent("com.unionpay.uppay.PAY").putExtra("tn", tn).putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
    }
}
