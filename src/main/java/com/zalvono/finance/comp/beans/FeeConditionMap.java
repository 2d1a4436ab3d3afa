/*
 * Pairs an input mode key and its caption with the TextView that was clicked, so a chooser can
 * show the right title and write its result back. The static getCaption derives a caption from the
 * mode key alone, which lets callers fill the caption field from the key.
 */
package com.zalvono.finance.comp.beans;

import android.widget.TextView;

public class FeeConditionMap {
	private String modeType;// 录入模式
	private String caption;// 标题
	private TextView chooserView;// 点击的文本框
	public FeeConditionMap() {
	}
	
	public FeeConditionMap(String modeType,String caption,TextView chooserView) {
		this.modeType=modeType;
		this.caption=caption;
		this.chooserView=chooserView;
	}

	public String getModeType() {
		return modeType;
	}

	public void setModeType(String modeType) {
		this.modeType = modeType;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public TextView getChooserView() {
		return chooserView;
	}

	public void setChooserView(TextView chooserView) {
		this.chooserView = chooserView;
	}
	/**
	 * Static and independent of the instance getter: it compares the key against eight fixed mode
	 * names, e.g. "payPeriod" gives "缴费年期". Null or an unknown key falls through every branch and
	 * yields the empty string, because equals is called on the literal, not on the argument.
	 */
	public static String getCaption(String modeType) {
		String caption="";
		
		if("genderCode".equals(modeType)){//性别
			caption="性别";
		}else if("ageGrades".equals(modeType)){//年龄阶段
			caption="年龄阶段";
		}else if("benefitType".equals(modeType)){//责任类型
			caption="责任类型";
		}else if("period".equals(modeType)){//保险期间
			caption="保险期间";
		}else if("payPeriod".equals(modeType)){//缴费年期
			caption="缴费年期";
		}else if("payment".equals(modeType)){//领取方式
			caption="领取方式";
		}else if("grade".equals(modeType)){//档次
			caption="档次";
		}else if("occupation".equals(modeType)){//职业类型
			caption="职业类型";
		}
		
		return caption;
	}

}
