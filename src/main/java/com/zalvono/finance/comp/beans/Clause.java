/*
 * Maps one row of the t_clause table through ORMLite annotations: the product code is the primary
 * key, so each code has at most one row, holding the product name, the clause text and an example
 * case. Plain getters and setters are the only behaviour, and ORMLite builds instances through the
 * implicit no-argument constructor.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 *条款信息
 */
@DatabaseTable(tableName = "t_clause")
public class Clause implements Serializable{
    /**
     * Fixed so that serialized Clause objects can be read back across builds as long as the field
     * set stays the same.
     */
    private static final long serialVersionUID = -892670547460345341L;

    /**
     * id = true makes this column the primary key, so product codes must be unique within t_clause
     * and queries by id look rows up by code.
     */
    @DatabaseField(columnName = "product_code",id = true,index = true,indexName = "idx_clause")
    private String productCode;//产品代码

    @DatabaseField(columnName = "product_name")
    private String productName;//产品名称

    @DatabaseField(columnName = "product_clause")
    private String productClause;//产品条款

    @DatabaseField(columnName = "product_case")
    private String productCase;//投保案例

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductClause() {
        return productClause;
    }

    public void setProductClause(String productClause) {
        this.productClause = productClause;
    }

    public String getProductCase() {
        return productCase;
    }

    public void setProductCase(String productCase) {
        this.productCase = productCase;
    }
}
