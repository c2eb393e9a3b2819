// Stand-in for the WeChat Pay part of the payment library (billing, not in the tree): parses the order and,
// with no WeChat app to pay in, answers unpaid (code "-1") through MainActivity's PAY_ACTION broadcast.
// Nothing here makes a payment succeed.
package com.telvolio.paymentlibrary.wx;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {
    /** payString: the order as a JSON object; throws JSONException when it is not one. */
    public void pay(Context context, String wxAppId, String payString) throws JSONException {
        new JSONObject(payString);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(MainActivity.PAY_ACTION).putExtra("code", "-1"));
    }
}
