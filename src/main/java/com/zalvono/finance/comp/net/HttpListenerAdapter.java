/*
 * Base HttpListener whose parse and error callbacks do nothing, leaving subclasses to override
 * them, while start and completion show and hide a loading dialog. HttpJsonAgent calls these on a
 * worker thread, so showLoading and hideLoading only post messages, and mLoadingHandler does the
 * dialog work on its own looper thread.
 */
package com.zalvono.finance.comp.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.zalvono.finance.comp.view.VProgressDialog;

import java.io.IOException;
import java.io.InputStream;

public class HttpListenerAdapter implements HttpListener {
	private final int SHOW_LOADING = 1;
	private final int HIDE_LOADING = 0;
	private Context context;
	private VProgressDialog loadingDialog;
	private boolean cancel = false;
	private boolean isDrawConnecting = true;
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the adapter. That
	 * thread must therefore have a Looper, normally the UI thread.
	 */
	private Handler mLoadingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_LOADING:// show loading
				// Any dialog still showing is dismissed before a new one is made, so repeated
				// starts leave only one on screen.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				try {
					// A non-Activity context throws ClassCastException here, which the empty catch
					// swallows, so no dialog appears.
					Activity act = (Activity) context;
					if (act != null && !act.isFinishing()) {
						loadingDialog = VProgressDialog.createDialog(act);
						loadingDialog.setCanceledOnTouchOutside(false); 
						loadingDialog.setCancelable(true);

						loadingDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										if (loadingDialog != null) {
											setCancel(true);
											loadingDialog.dismiss();
											loadingDialog = null;
										}
									}
								});
						loadingDialog.show();
					}
				} catch (Exception ignore) {
				}
				break;
			case HIDE_LOADING:// hide
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			}
		};
	};

	
	public HttpListenerAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void setDrawConnecting(boolean isDrawConnecting){
		this.isDrawConnecting = isDrawConnecting;
	}
	
	public void showLoading() {
		Message msg = mLoadingHandler.obtainMessage(SHOW_LOADING);
		mLoadingHandler.sendMessage(msg);
	}

	public void hideLoading() {
		mLoadingHandler.sendEmptyMessage(HIDE_LOADING);
	}

	@Override
	public void parser(InputStream is, int id) throws IOException {
	}
	
	@Override
	public void parser(String json) throws IOException {
	}

	@Override
	public void onHttpStart(int requestid) {
		if(isDrawConnecting) {
			showLoading();
		}
	}

	@Override
	public void onHttpComplete(int requestid) {
		hideLoading();
	}

	@Override
	public void onHttpError(int requestid, String msg) {
	}

	@Override
	public void onHttpCancel(int requestid) {
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}
}
