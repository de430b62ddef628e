/*
 * Stand-in for the Hyphenate chat SDK's EMCallBack (the SDK is not served): the members the app calls.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
