/*
 * Receives the outcome of a share: onSuccess with a value, or onFailure with a code.
 */
package com.branolin.wtzj.wechat;

public interface SucceedAndFailedHandler {
    void onSuccess(Object o);

    void onFailure(int code);
}
