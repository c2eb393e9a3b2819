// Stand-in for the QQ Connect SDK (not served by any registry): the listener a QQ sign-in or share answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
