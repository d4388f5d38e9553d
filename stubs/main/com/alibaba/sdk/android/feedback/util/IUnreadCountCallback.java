/*
 * Plain stand-in for the Alibaba feedback SDK (com.aliyun.ams:alicloud-android-feedback is not
 * served): the callback that receives the count of unread feedback replies.
 */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {

    void onSuccess(int count);

    void onError(int code, String message);
}
