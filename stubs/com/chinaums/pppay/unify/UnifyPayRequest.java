// Stand-in for ChinaUMS's UnifyPay SDK (not served): a payment request.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
