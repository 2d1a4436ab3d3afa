/*
 * Holds the table, index and column names for dictionary parameters, each row carrying a type
 * code, name, value, data version, remark, status and display order.
 */
package com.zalvono.finance.comp.beans.param;

/**
 * 字典表属性
 */
public class DictionaryParam {

	//表名 保存字典的相关数据
    public static final String TABLE_NAME = "T_DICT_PARAM";

    //参数ID
    public static final String D_PARAM_ID = "param_id";
    
    //参数类型代码
    public static final String D_PARAM_TYPE_CODE = "param_type_code";
    
    //参数名称
    public static final String D_PARAM_NAME = "param_name";

    //参数值
    public static final String D_PARAM_VALUE = "param_value";

    //参数的数据版本
    public static final String D_DATA_VERSION = "data_version";

    //备注
    public static final String D_REMARK = "remark";
    
    //状态
    public static final String D_STATUS = "status";
    
    //参数显示顺序
    public static final String D_PARAM_VIEW_ORDER = "param_view_order";

    //索引
    public static final String INDEX_NAME = "idx_dictionary";

    /**
     * Interface members are implicitly public static final, so these are plain constants;
     * PRODUCT_TYPE is product_type_gs, not bare product_type.
     */
    public interface TypeCode {
        //产品类型
        public static final String PRODUCT_TYPE = "product_type_gs";
    }

}
