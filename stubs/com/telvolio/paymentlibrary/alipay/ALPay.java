// Stand-in for the Alipay part of the payment library (billing, not in the tree): with no Alipay to pay in,
// answers unpaid (code "-1") through MainActivity's PAY_ACTION broadcast. Nothing here makes a payment
// succeed.
package com.telvolio.paymentlibrary.alipay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;

public class ALPay {
    /** May be called off the main thread; the broadcast reaches its receiver on the main thread. */
    public void pay(Context context, String orderString) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(MainActivity.PAY_ACTION).putExtra("code", "-1"));
    }
}
