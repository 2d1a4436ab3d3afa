/*
 * Builds a centered progress dialog from a fixed layout and theme and lets callers set its
 * message. createDialog stores the dialog it builds in a static field. setMessage writes into that
 * stored dialog and returns it, not the instance it is called on. A null or empty message leaves
 * the text unchanged.
 */
package com.zalvono.finance.comp.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zalvono.finance.comp.R;

public class VProgressDialog extends Dialog {
	private Activity activity;
	private static VProgressDialog dialog = null;

	public VProgressDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public VProgressDialog(Activity context, int theme) {
		super(context, theme);
	}

	public static VProgressDialog createDialog(Activity cxt) {

		dialog = new VProgressDialog(cxt, R.style.Theme_DialogActivity);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return dialog;
	}

	public VProgressDialog setMessage(String msg) {
		if (dialog != null && !TextUtils.isEmpty(msg)) {
			TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
			tvMsg.setText(msg);
		}
		return dialog;
	};

	public void onWindowFocusChanged(boolean hasFocus) {

	}
}
