/*
 * Holds one list row's widgets, stored as the row's tag so a rebound row reuses views that were
 * already looked up; only the fields a given layout needs are set, as the search history adapter
 * sets just the product name.
 */
package com.zalvono.finance.comp.adapter;

import android.widget.Button;
import android.widget.TextView;

public class ProductViews {
	public TextView tv_productname;// 产品名字
	public TextView tv_productContrast_title;// 产品对比中标题
	public TextView tv_company;// 保险公司
	public TextView tv_period;// 缴费期
	public TextView tv_insured_age;// 投保年龄
	public TextView tv_payment;// 缴费方式
	public TextView tv_datetime;// 创建时间
	public TextView tv_datetime_ms;
	public TextView tv_productnameA;
	public TextView tv_productnameB;
	public TextView tv_productnameC;
	public TextView tv_companyA;
	public TextView tv_companyB;
	public TextView tv_companyC;
	public Button btn_del;// 删除
	public Button btn_contrast;// 对比
}
