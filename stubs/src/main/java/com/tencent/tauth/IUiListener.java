// Stand-in for the QQ sign-in SDK, which can't be had here: the listener that gets the sign-in result.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
