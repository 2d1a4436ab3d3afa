/*
 * Stateless UI helpers shared by activities. They render views to bitmaps and save them to files,
 * wire the standard back and service-call buttons by resource id, and start the fee-calculation,
 * payment and Sina Weibo login screens with their extras. They also show centred toasts and send
 * the user to the home screen. Each method acts only on the Context, Activity or View it is given.
 */
package com.zalvono.finance.comp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.activities.CalculateFeeActivity;
import com.zalvono.finance.comp.activities.ContrastDetailActivity;
import com.zalvono.finance.comp.activities.PayMainActivity;
import com.zalvono.finance.comp.activities.SinaWeiboLoginActivity2;
import com.zalvono.finance.comp.activities.SinaWeiboLoginActivity2.Action;
import com.zalvono.finance.comp.beans.Product;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewHelper {

	/**
	 * view convert to Bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap convertToBitmap(View view) {
		view.setDrawingCacheEnabled(true);
		//measure 
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the view take its own preferred size, whatever its parent is.
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		// Lays the view out at its measured size before caching; an unlaid view has zero size and
		// yields no usable bitmap.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		//get bmp
		view.buildDrawingCache(true);
		// The bitmap comes from the view's drawing cache, so it stays tied to that view's cache.
		Bitmap bm = view.getDrawingCache(true);
		return bm;
	}
	
	public static Bitmap getFullScreen(View view) {
		View rootView = view.getRootView();
		rootView.setDrawingCacheEnabled(true);
		// Captures the whole window as it is currently laid out, without measuring again.
		rootView.buildDrawingCache();
		Bitmap bm = rootView.getDrawingCache();
		return bm;
	}
	
	/**
     * 保存Bitmap
     * @param b Bitmap
     * @param format 格式
     * @param quality 图片质量（0-100）
     */
    public static void savePic(Bitmap b, CompressFormat format, int quality, String output) {
        if (null == format) {
            // A null format falls back to JPEG; quality is passed unchanged to compress.
            format = CompressFormat.JPEG;
        }
        try {
        	FileOutputStream fos = new FileOutputStream(output);
        	// The inner finally closes the stream even if compress or flush throws. The outer
        	// handlers only print the stack trace, so the caller gets no sign that saving failed.
        	try {
        		b.compress(format, quality, fos);
        		fos.flush();
        	} finally {
        		fos.close();
        	}
        } catch (FileNotFoundException fnfe) {
        	fnfe.printStackTrace();
        } catch (IOException ioe) {
        	ioe.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	public static void initBackButton(final Activity act) {
		// The activity's layout must contain btn_back; otherwise findViewById returns null and
		// setOnClickListener throws a NullPointerException.
		Button btnBack = (Button) act.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
	}
	
	public static void initDiaServiceButton(final Activity act) {
		Button btnTel = (Button) act.findViewById(R.id.btn_tel);
		btnTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + Constant.TEL_NUMBER);
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				act.startActivity(intent);
			}
			
		});
	}
	
	public static void forwardCalFee(Context context, Product t_product, String companyName) {

		Intent intent = new Intent(context, CalculateFeeActivity.class);
		// T_COMPARE_RESULT is true only when the caller is a ContrastDetailActivity.
		if(context instanceof ContrastDetailActivity) {
			intent.putExtra("T_COMPARE_RESULT", true);
		} else {
			intent.putExtra("T_COMPARE_RESULT", false);
		}
		Log.d("", "1companyName=" + companyName + ",,," + t_product.getFeeTable());
		intent.putExtra("com_abb_name", companyName);
    	// The Product travels as an intent extra, which CalculateFeeActivity reads under the key
    	// "t_product".
    	intent.putExtra("t_product", t_product);
		context.startActivity(intent);
	}

	public static void forwardPay(Context context) {
		Intent intent = new Intent(context, PayMainActivity.class);
		context.startActivity(intent);
	}
	
	public static void forwardSinaWeibo(Context context, Action action) {
		Intent intent = new Intent(context, SinaWeiboLoginActivity2.class);
		// The Action is passed as its toString text, which the receiving activity must map back to
		// the Action.
		intent.putExtra("action", action.toString());
		context.startActivity(intent);
	}
	
	public static void forwardSinaWeibo(Context context, Action action, String msg) {
		Intent intent = new Intent(context, SinaWeiboLoginActivity2.class);
		intent.putExtra("action", action.toString());
		// A null or empty msg leaves the extra absent instead of adding it empty.
		if(!TextUtils.isEmpty(msg)) {
			intent.putExtra("msg", msg);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 显示一个简单的提示框
	 * @param context
	 * @param msg 提示内容
	 * @return 显示的Toast
	 */
	public static Toast showToast(Context context, String msg) {
		// The root of dialog_ok_tip must be a TextView, or this cast fails.
		TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_ok_tip, null);
		tv.setText(msg);
		Toast toast = new Toast(context);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return toast;
	}
	
	/**
	 * 显示一个简单的提示框
	 * @param context
	 * @param msg 提示内容
	 * @return 显示的Toast
	 */
	public static Toast showFailureToast(Context context, String msg) {
		// Behaves exactly like showToast, using the same layout, duration and position.
		return showToast(context, msg);
	}
	
	public static void backHomeScreen(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		// Starting the home category shows the launcher, leaving the current activity in the
		// background rather than finishing it.
		home.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(home);
	}
	
}
