/*
 * Callbacks that DownloadImage uses to report a finished, failed or cancelled batch.
 */
package com.jalbelor.lovetoothpad.client;

public interface DownloadResult {
    void OnResult();
    /**异常返回*/
    void OnFail(String msg);
    /**用户自己返回*/
    void OnCacnel();
}
