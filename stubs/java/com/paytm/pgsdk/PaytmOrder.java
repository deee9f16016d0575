// Stand-in for the Paytm payment SDK PaytmOrder: the order the app hands to TransactionManager.
package com.paytm.pgsdk;

public class PaytmOrder {

    final String orderId;
    final String mid;
    final String txnToken;
    final String amount;
    final String callbackUrl;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.mid = mid;
        this.txnToken = txnToken;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
    }
}
