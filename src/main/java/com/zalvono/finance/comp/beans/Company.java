package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 
 *公司对应信息
 */
@DatabaseTable(tableName = "t_company")
public class Company implements Serializable{
    private static final long serialVersionUID = -4535638737190518859L;

   

	/**
	 * com_code is the table id, and Product.owner_com stores this value as its foreign key, so it
	 * must be set before a product pointing here is saved.
	 */
	@DatabaseField(columnName = "com_code", id = true,index = true,indexName = "idx_company")
    private String comCode;//公司代码
    
    @DatabaseField(columnName = "com_name")
    private String comName;//公司名称
    
    @DatabaseField(columnName = "com_order")
    private int comOrder;//公司排序
    
    @DatabaseField(columnName = "com_desc")
    private String comDesc;//公司描述
    
    @DatabaseField(columnName = "com_abb_name")
    private String comAbbName;//简称
    
    /**
     * The product list and productAmount carry no database field, so they are filled in memory
     * only and start out null.
     */
    private List<Product> products;
    
    private String productAmount;//产品数量
    
	/**
	 * Sets only the name and products; comCode stays unset.
	 */
	public Company(String comName,List<Product> products) {
    	this.comName=comName;
    	this.products=products;
    }
    
    /**
     * ORMLite needs a no-argument constructor to build rows read from the table.
     */
    public Company(){
    }
    
    /**
     * @return the comCode
     */
    public String getComCode() {
        return comCode;
    }

    /**
     * @param comCode the comCode to set
     */
    public void setComCode(String comCode) {
        this.comCode = comCode;
    }

    /**
     * @return the comName
     */
    public String getComName() {
        return comName;
    }

    /**
     * @param comName the comName to set
     */
    public void setComName(String comName) {
        this.comName = comName;
    }

    /**
     * @return the comOrder
     */
    public int getComOrder() {
        return comOrder;
    }

    /**
     * @param comOrder the comOrder to set
     */
    public void setComOrder(int comOrder) {
        this.comOrder = comOrder;
    }

    /**
     * @return the comDesc
     */
    public String getComDesc() {
        return comDesc;
    }

    /**
     * @param comDesc the comDesc to set
     */
    public void setComDesc(String comDesc) {
        this.comDesc = comDesc;
    }

	public String getComAbbName() {
		return comAbbName;
	}

	public void setComAbbName(String comAbbName) {
		this.comAbbName = comAbbName;
	}

	/**
	 * @return the products
	 */
	public List<Product> getProducts() {
		return products;
	}

	/**
	 * @param products the products to set
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}
   
	/**
	 * Shows the company as its name; this is null when no name was set.
	 */
	public String toString(){
		return comName;
	}



	public String getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(String productAmount) {
		this.productAmount = productAmount;
	}
	
}
