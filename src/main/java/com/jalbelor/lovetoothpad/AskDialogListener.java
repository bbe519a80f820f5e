/*
 * Callback that AskDialog invokes once a question is accepted.
 */
package com.jalbelor.lovetoothpad;

public interface AskDialogListener {
	public void onAskSuc();
}
