/*
 * Runs one shared settings dialog that offers cache cleaning, an update check, an about panel and
 * a feedback box. showInContext builds the dialog through createDialog when needed, clears it with
 * resetDialog, sizes it and shows it. All four buttons go through setListener, and the Enter key
 * in the feedback box calls feedBack. feedBack sends valid text through ISSConnect, and its reply
 * reaches resultCommit, which closes the dialog only on success.
 */
package com.jalbelor.lovetoothpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.CheckApp;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.view.CustAlertDialog;
import com.jalbelor.lovetoothpad.view.ImageCache;

/**
 * Holds one dialog for the whole process. The dialog is built with the Activity passed on the
 * first show, and built again when another Activity shows it.
 */
public class SettingDialog {

	/**
	 * The Activity the current dialog was built with, compared by reference in showInContext to
	 * decide whether to rebuild.
	 */
	private Activity context = null;
	/**
	 * Stays null until the first show and is set back to null when the Activity changes, which
	 * makes showInContext build a new one.
	 */
	private CustAlertDialog dialog = null;
	/**
	 * Created on the first getInstance call and kept afterwards.
	 */
	private static SettingDialog instance = null;

	public static SettingDialog getInstance() {
		if (instance == null) {
			instance = new SettingDialog();
		}
		return instance;
	}

	public SettingDialog() {

	}

	/**
	 * Builds the dialog on the first call and for each new Activity, then resets its state on every
	 * call, so each opening starts with an empty feedback box and the about panel hidden.
	 */
	public void showInContext(Activity context) {
		// The check compares references, so a new instance of the same Activity class also forces
		// a rebuild, because the old dialog was built with the previous Activity.
		if (this.context != context)
			dialog = null;
		this.context = context;
		if (dialog == null) {
			createDialog();
		}

		resetDialog();

		// Turns a 460 by 320 dip size into pixels for this screen's density before the window is
		// laid out.
		int w = ImageUtil.dip2px(context, 460);
		int h = ImageUtil.dip2px(context, 320);
		dialog.getWindow().setLayout(w, h);
		dialog.show();
	}

	private void createDialog() {
		// The builder's onCreate hook attaches setListener to the four buttons and Enter-key
		// handling to the feedback box.
		dialog = new CustAlertDialog.Builder(this.context, R.layout.alertdialog_setting) {
			@Override
			protected void onCreate(CustAlertDialog dialog) {
				View cacheBtn = dialog.findViewById(R.id.cacheBtn);
				cacheBtn.setOnClickListener(setListener);

				View updateBtn = dialog.findViewById(R.id.updateBtn);
				updateBtn.setOnClickListener(setListener);

				View siteBtn = dialog.findViewById(R.id.siteBtn);
				siteBtn.setOnClickListener(setListener);

				View backBtn = dialog.findViewById(R.id.backBtn);
				backBtn.setOnClickListener(setListener);

				TextView ver = (TextView) dialog.findViewById(R.id.verText);
				ver.setText("爱牙\nHD v " + MyApplication.VERSIONNAME);

				EditText feedText = (EditText) dialog.findViewById(R.id.feedText);
				feedText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean ret = false;
						// Only ACTION_DOWN is handled, so one Enter press sends once, and
						// returning true keeps the EditText from also handling the key.
						if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
							feedBack();
							ret = true;
						}
						return ret;
					}
				});
			}
		}.create();
		// A touch outside closes the dialog, which also runs the dismiss listener below.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Uses the outer dialog field rather than the callback argument to find the
				// feedback box whose window token hides the keyboard.
				EditText feedText = (EditText) SettingDialog.this.dialog.findViewById(R.id.feedText);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(feedText.getWindowToken(), 0);
			}
		});
	}

	private void resetDialog() {
		TextView ver = (TextView) dialog.findViewById(R.id.verText);
		ver.setText("爱牙\nHD v " + MyApplication.VERSIONNAME);

		EditText feedText = (EditText) dialog.findViewById(R.id.feedText);
		feedText.setText("");

		// Moving focus onto the version text takes it away from the feedback box on each opening.
		ver.setFocusable(true);
		ver.setFocusableInTouchMode(true);
		ver.requestFocus();

		// The about panel is optional in the layout, so a missing view is skipped.
		View about = dialog.findViewById(R.id.aboutContent);
		if (about != null)
			about.setVisibility(View.GONE);
	}

	/**
	 * Chooses the action by view id, and an id not listed does nothing.
	 */
	private View.OnClickListener setListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cacheBtn:
				showCleanCache();
				break;
			case R.id.updateBtn:
				// Sets the flag on the shared CheckApp before start for this check, which the user
				// asked for.
				CheckApp.getInstance().isShowResult = true;
				CheckApp.getInstance().start(context);
				break;
			case R.id.siteBtn:
				if (dialog != null) {
					View about = dialog.findViewById(R.id.aboutContent);
					if (about != null)
						about.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.backBtn:
				if (dialog != null) {
					View about = dialog.findViewById(R.id.aboutContent);
					if (about != null)
						about.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	private void showCleanCache() {
		// Asks for confirmation first, and only OK clears both caches and shows the success toast.
		new AlertDialog.Builder(context).setMessage(R.string.user_clean_cache_tip)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CacheUtile.cleanAllCache();
						ImageCache.clearCache();
						Toast.makeText(context, R.string.user_clean_cache_success, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private IResult resultCommit = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			// Only success == 1 counts as sent; 0 or any other value shows the failure toast and
			// leaves the dialog open.
			int success = JsonParserLocal.getInt(jsonStr, "success");
			if (success == 1) {
				Toast.makeText(context, R.string.user_feedback_success, Toast.LENGTH_SHORT).show();
				if (dialog != null)
					dialog.dismiss();
			} else {
				Toast.makeText(context, R.string.user_feedback_fail, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void OnFail(String errorMsg) {
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}

		public void OnCacnel() {

		}
	};

	private void feedBack() {
		if (dialog == null)
			return;
		EditText feedText = (EditText) dialog.findViewById(R.id.feedText);
		String content = feedText.getText().toString();
		// Text shorter than 5 characters is refused: "abcd" (4) shows the empty-feedback toast,
		// while "abcde" is sent.
		if (TextUtils.isEmpty(content) || content.length() < 5) {
			Toast.makeText(context, R.string.user_feedback_empty, Toast.LENGTH_SHORT).show();
		} else {
			ISSConnect conn = new ISSConnect(context, "", resultCommit);
			conn.feedback(content);
		}
		// Hides the keyboard in both branches, whether the text was sent or refused.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(feedText.getWindowToken(), 0);
	}

}
