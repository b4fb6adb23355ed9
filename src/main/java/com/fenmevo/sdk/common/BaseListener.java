/*
 * Result callback with two outcomes: an untyped result object on success, or a message string on
 * error.
 */
package com.fenmevo.sdk.common;

/*************************************************

 * 类说明: 结果回调

 *************************************************/
public interface BaseListener {


    public void onSuccess(Object object);

    public void onError(String errorMsg);


}
