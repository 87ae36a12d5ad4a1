/* Stand-in for the QQ open SDK's IUiListener (outside code not served here): the members QQSDKManager implements. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
