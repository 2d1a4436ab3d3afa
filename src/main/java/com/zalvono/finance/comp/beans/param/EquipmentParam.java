/*
 * Holds the table, index and column names for equipment records: an id, a user id, a column named
 * imie, the OS and a status.
 */
package com.zalvono.finance.comp.beans.param;

public class EquipmentParam {
    // 字段id
    public static final String E_ID = "id";
    // 字段userid
    public static final String E_USER_ID = "user_id";
    // 字段imie
    public static final String E_IMIE = "imie";
    // 字段os
    public static final String E_OS = "os";
    // 字段status
    public static final String E_STATUS = "status";
    //索引
    public static final String INDEX_NAME = "idx_equipment";
    // 设备信息表
    public static final String TABLE_NAME = "T_EQUIPMENT";
}
