// Stand-in for the QQ sign-in SDK, which can't be had here: an error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
