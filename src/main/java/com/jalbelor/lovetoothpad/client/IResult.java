/*
 * Callbacks that DataTask uses to deliver the response text, an error message or a cancellation.
 */
package com.jalbelor.lovetoothpad.client;

public interface IResult {
    void OnResult(String jsonStr);
    /**异常返回*/
    void OnFail(String errorMsg);
    /**用户自己返回*/
    void OnCacnel();
}
