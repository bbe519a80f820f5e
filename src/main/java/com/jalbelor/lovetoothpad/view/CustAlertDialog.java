package com.jalbelor.lovetoothpad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;

/**
 * Dialog built from a caller's layout framed by an optional title, message and two buttons.
 * The buttons only call their listeners; a listener dismisses the dialog itself when it wants to.
 */
public class CustAlertDialog extends Dialog {

	private CustAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Collects the texts and listeners; create() builds the dialog and then calls onCreate, where
	 * subclasses look up the views of their layout.
	 */
	public static abstract class Builder {
		private final Context context;
		private final int layoutResId;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context, int layoutResId) {
			this.context = context;
			this.layoutResId = layoutResId;
		}

		/** Runs once the content view is set, so dialog.findViewById finds the layout's views. */
		protected abstract void onCreate(CustAlertDialog dialog);

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustAlertDialog create() {
			CustAlertDialog dialog = new CustAlertDialog(context);
			dialog.setContentView(R.layout.cust_alert_dialog);
			ViewGroup content = (ViewGroup) dialog.findViewById(R.id.cust_dialog_content);
			LayoutInflater.from(context).inflate(layoutResId, content, true);
			showText((TextView) dialog.findViewById(R.id.cust_dialog_title), title);
			showText((TextView) dialog.findViewById(R.id.cust_dialog_message), message);
			boolean pos = bind(dialog, R.id.cust_dialog_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			boolean neg = bind(dialog, R.id.cust_dialog_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.findViewById(R.id.cust_dialog_buttons).setVisibility(pos || neg ? View.VISIBLE : View.GONE);
			onCreate(dialog);
			return dialog;
		}

		private static void showText(TextView view, String text) {
			view.setText(text);
			view.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}

		/** Shows the button when it has a text and wires it to the listener; returns whether shown. */
		private static boolean bind(final CustAlertDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			showText(button, text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			return text != null;
		}
	}
}
