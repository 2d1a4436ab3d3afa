/*
 * Draws a two-state slider from a background bitmap, a slider bitmap and two labels; mGender true
 * puts the slider at the left and false at the right. A tap on the other half flips mGender at
 * once and starts a thread that moves position one pixel at a time. onDraw paints the slider at
 * position, while the label colors follow mGender immediately rather than the slider. setmGender
 * snaps to the new state without animation by rerunning init.
 */
package com.zalvono.finance.comp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvono.finance.comp.R;

public class VSexView extends View {
	private static final int BACKGROUND_LEFT = 2;
	private Resources mRes;
	private Bitmap mBackgroundBitmap;
	private Bitmap mSliderBitmap;

	private int mBackgroundWidth;
	private int femaleSliderLeft;
	private int position;

	/**
	 * Volatile so a running animation thread sees a tap that reverses it and ends its loop.
	 */
	private volatile boolean mGender = true;

	public VSexView(Context context) {
		super(context);
		init();
	}

	public VSexView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public VSexView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	public boolean ismGender() {
		return mGender;
	}

	public void setmGender(boolean mGender) {
		this.mGender = mGender;
		// init reloads both bitmaps, resets position from the flag and replaces the touch
		// listener.
		this.init();

		this.invalidate();
	}

	public void init() {
		mRes = this.getContext().getResources();
		mSliderBitmap = BitmapFactory.decodeResource(mRes,
				R.drawable.sex_slider);
		mBackgroundBitmap = BitmapFactory.decodeResource(mRes,
				R.drawable.sex_bg);
		mBackgroundWidth = mBackgroundBitmap.getWidth();
		// Slider's x when at the right, e.g. a 120 px background and a 70 px slider give 120 - 70
		// + 2 + 2 = 54.
		femaleSliderLeft = mBackgroundWidth - mSliderBitmap.getWidth()
				+ BACKGROUND_LEFT + BACKGROUND_LEFT;

		if (!mGender) {
			position = femaleSliderLeft;
		} else {
			position = 0;
		}

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) motionEvent.getX();
					// A tap on the half already selected, or exactly at the middle, starts no
					// animation.
					if (x < mBackgroundWidth / 2 && !mGender) {
						mGender = true;
						new Thread() {
							public void run() {
								// Steps one pixel every 5 ms on a background thread, e.g. 54 px
								// take about 270 ms. postInvalidate is used because redraws must
								// be requested from off the UI thread. A tap back the other way
								// flips mGender and stops this thread, leaving the slider to the
								// new one.
								for (int i = femaleSliderLeft; i >= 0 && mGender; i--) {
									position = i;
									postInvalidate();
									try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();

					} else if (x > mBackgroundWidth / 2 && mGender) {
						mGender = false;
						new Thread() {
							public void run() {
								for (int i = 0; i <= femaleSliderLeft && !mGender; i++) {
									position = i;
									postInvalidate();
									try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();
					}
				}
				// Returning false leaves the touch to the view's own handling.
				return false;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setTextSize(18);
		paint.setAntiAlias(true);
		paint.setDither(true);

		canvas.drawBitmap(mBackgroundBitmap, BACKGROUND_LEFT, 0, paint);
		canvas.drawBitmap(mSliderBitmap, position, 0, paint);

		// 测量文字并写文字
		Paint.FontMetricsInt fmi = new Paint.FontMetricsInt();
		paint.getFontMetricsInt(fmi);

		int textHeight = Math.abs(fmi.top - fmi.bottom);
		int textWidth = (int) paint.measureText("男");
		// Both labels share a baseline a quarter text height below the background's vertical
		// center.
		int top = mBackgroundBitmap.getHeight() / 2 + textHeight / 4;
		// Centers the left label within a slider width, e.g. slider 70 and text 18 give 26. The
		// right label mirrors it from the background's right edge: 120 - 26 - 18 + 2 = 78.
		int manLeft = (mSliderBitmap.getWidth() - textWidth) / 2;
		int womanLeft = mBackgroundWidth - manLeft - textWidth
				+ BACKGROUND_LEFT;

		// The label on the selected side is drawn white and the other black.
		if (mGender) {
			paint.setColor(Color.WHITE);
			canvas.drawText("男", manLeft, top, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText("女", womanLeft, top, paint);
		} else {
			paint.setColor(Color.BLACK);
			canvas.drawText("男", manLeft, top, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText("女", womanLeft, top, paint);
		}
	}
}
