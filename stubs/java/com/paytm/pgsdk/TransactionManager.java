// Stand-in for the Paytm payment SDK TransactionManager: a billing stand-in that never takes payment; every transaction ends as TXN_FAILURE.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TransactionManager {

    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /**
     * Unlike the Paytm SDK, this opens no checkout and ignores both arguments; the callback always
     * receives a failure bundle.
     */
    public void startTransaction(Activity activity, int requestCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(transactionResponse(order));
            }
        });
    }

    protected Bundle transactionResponse(PaytmOrder order) {
        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", order.orderId);
        bundle.putString("TXNAMOUNT", order.amount);
        bundle.putString("STATUS", "TXN_FAILURE");
        bundle.putString("RESPMSG", "Payment failed: payments are not taken here");
        return bundle;
    }
}
