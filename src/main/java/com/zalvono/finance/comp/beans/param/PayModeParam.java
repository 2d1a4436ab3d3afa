/*
 * Holds the table, index and column names for payment mode rows, which pair a product code with a
 * mode type and a mode value.
 */
package com.zalvono.finance.comp.beans.param;

public class PayModeParam {
	// 性别 枚举类型
	public static enum GenderCode {
		/**
		 * ALL is a third choice beside the two genders.
		 */
		MALE, FEMALE,ALL
	}

	/**
	 * These are the mode type keys. RESPONSIBILITY_TYPE is stored as benefitType, so match on the
	 * value, not the constant name.
	 */
	public interface ModeType {
		// 交费周期
		public static final String PAY_PERIOD = "payPeriod";
		// 交费时期/保险期间
		public static final String PERIOD = "period";
		// 交费期
		public static final String PAYMENT = "payment";
		// 性别 genderCode 枚举 GenderCode
		public static final String GENDER = "genderCode";
		// 职业
		public static final String OCCUPATION = "occupation";
		// 年龄 等级
		public static final String AGE_GRADES = "ageGrades";
		// 年龄 大于等于
		public static final String AGE_LEFT = "ageLeft";
		// 年龄 小于等于
		public static final String AGE_RIGHT = "ageRight";
		// 档次
		public static final String GRADE = "grade";
		// 责任类型
		public static final String RESPONSIBILITY_TYPE = "benefitType";
	}

	// 表名
	public static final String TABLE_NAME = "t_paymode";

	// index 的名字
	public static final String INDEX_NAME = "idx_paymode";

	public static final String COL_ID = "id";
	public static final String COL_PRODUCT_CODE = "product_code";

	public static final String COL_MODE_TYPE = "modeType";

	public static final String COL_MODE_VALUE = "modeValue";

}
