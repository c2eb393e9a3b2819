// Stand-in for the QQ Connect SDK (not served by any registry): QQ sign-in and share answer like a phone
// without QQ (onError "QQ not installed"). The listener given is kept in lastListener, so that only a
// test's own call can complete a sign-in or a share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** Listener of the last shareToQQ or login call. */
    public static IUiListener lastListener;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** Returns -1: no sign-in was started. */
    public int login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
        return -1;
    }

    /** No QQ activity is ever started here, so no activity result belongs to QQ. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void notInstalled(IUiListener listener) {
        lastListener = listener;
        listener.onError(new UiError(-1, "QQ not installed", null));
    }
}
