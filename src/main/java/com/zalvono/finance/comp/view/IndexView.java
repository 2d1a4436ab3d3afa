/*
 * Draws a vertical strip of index labels and scrolls an ExpandableListView as the user touches or
 * drags along it. The strip height is split evenly among the entries of alphaArray, so entry i is
 * expected to match group i. A touch's y picks an entry, which is highlighted on the next draw and
 * passed to setSelectedGroup. alphaArray must be set and non-empty before layout or drawing,
 * because its length divides the height.
 */
package com.zalvono.finance.comp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

public class IndexView extends View {

	private int alphaHeight;
	private int alphaWidth;
	private String alphaArray[];
	private ExpandableListView lv;
	private int selPosition = 0;

	public IndexView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	/*
	 * 手动输入字母
	 */
	public IndexView(Context context, ExpandableListView listView,
			String alphaArray[]) {
		super(context);
		this.lv = listView;
		this.alphaArray = alphaArray;
		init();
	}

	void init() {
		// 获得焦点; 可点击, 按下后才收到拖动的事件
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}
	
	public void getValues() {

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 计算边框尺寸
		alphaHeight = h / alphaArray.length;
		alphaWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_MOVE
				|| e.getAction() == MotionEvent.ACTION_DOWN) {

			// Row under the finger, e.g. y 65 with 20 px rows gives 3; a touch in the spare bottom
			// pixels gives 26, which the range check drops.
			int y = (int) (e.getY() / alphaHeight);
			if (y >= 0 && y < alphaArray.length) {
				selPosition = y;
				invalidate();
				String key = alphaArray[y];
				int pass = getPosition(key);
				// A drag just above the strip still truncates to row 0 and moves the highlight,
				// but this check stops it from scrolling the list.
				if (e.getY() > 0 && pass != -1) {
					lv.setSelectedGroup(pass);
				}
			}

		}
		return super.onTouchEvent(e);
	}

	// 根据字母获得在数组中的位置, 找不到则返回-1
	private int getPosition(String str) {
		int pass = -1;
		for (int i = 0; i < alphaArray.length; i++) {
			String index = alphaArray[i];
			if (str.equalsIgnoreCase(index)) {
				pass = i;
				break;
			}
		}
		return pass;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 更新高度
		alphaHeight = getHeight() / alphaArray.length;
		alphaWidth = getWidth();

		Paint p_alpha = new Paint();
		p_alpha.setTextSize(16);
		p_alpha.setTextAlign(Paint.Align.CENTER);
		p_alpha.setColor(Color.GRAY);
		p_alpha.setStyle(Paint.Style.FILL);
		p_alpha.setAntiAlias(true);

		Paint.FontMetrics fontMetrics = p_alpha.getFontMetrics();
		float textH = fontMetrics.descent - fontMetrics.ascent;

		// 画字母
		for (int i = 0; i < alphaArray.length; i++) {
			// 按下(选择)的颜色与未按下(未选择)的颜色不一样
			if (i == selPosition) {
				p_alpha.setColor(Color.RED);
			} else {
				p_alpha.setColor(Color.parseColor("#8952AA"));
			}
			// Row i's baseline sits one text height below the row's top, with the label centered
			// at half the width.
			canvas.drawText(alphaArray[i], alphaWidth / 2, textH + alphaHeight
					* i - getRightPaddingOffset(), p_alpha);
		}

		super.onDraw(canvas);
	}

	public ListView getLv() {
		return lv;
	}

	public void setLv(ExpandableListView lv) {
		this.lv = lv;
	}

	public String[] getData() {
		return alphaArray;
	}

	public void setData(String[] alphaArray) {
		this.alphaArray = alphaArray;
	}

}
