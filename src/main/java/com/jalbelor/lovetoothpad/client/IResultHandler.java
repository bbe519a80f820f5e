/*
 * No-op IResult; a caller can extend it and override only the callbacks it needs.
 */
package com.jalbelor.lovetoothpad.client;

public class IResultHandler implements IResult {
    @Override
    public void OnResult(String jsonStr) {

    }

    @Override
    public void OnFail(String errorMsg) {

    }

    @Override
    public void OnCacnel() {

    }
}
