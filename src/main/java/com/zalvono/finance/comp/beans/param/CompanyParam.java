package com.zalvono.finance.comp.beans.param;

/**
 * 保险公司
 */
public class CompanyParam {
	
	//表名
	public static final String TABLE_NAME = "t_company";
	
	//保险公司编码
    public static final String C_COM_CODE = "com_code";
    
	//保险公司名称
    public static final String C_COM_NAME = "com_name";
    
    //保险公司简称
    public static final String C_COM_ABB_NAME = "com_abb_name";
    
    //保险公司备注
    public static final String C_COM_DESC = "com_desc";

    //排序
    public static final String C_COM_ORDER = "com_order";

    //索引
    public static final String INDEX_NAME = "idx_company";
}
