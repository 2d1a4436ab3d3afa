/*
 * Maps one row of t_product through ORMLite and also carries in-memory data that is never stored.
 * Annotated fields become columns, while the owning company and the population dictionary are
 * foreign keys that ORMLite loads in full when a product is read. The product type is kept twice,
 * as the stored code and as an unstored Dictionary, and setDicProductType and
 * setDicProductTypeCode each copy the code to the other side. Name and short name are read back
 * through AES decryption, falling back to the stored text when that throws. The option lists start
 * empty and are filled by callers, never by the database.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalvono.finance.comp.util.AES;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 *产品信息
 */
@DatabaseTable(tableName = "t_product")
public class Product implements Serializable {
    private static final long serialVersionUID = -4223711234543830856L;

    /**
     * generatedId lets ORMLite assign the key on insert and write it back into this field; an
     * object not yet saved keeps 0.
     */
    @DatabaseField(columnName = "_id",generatedId = true)
    private int id;//主键 id
    
    /**
     * Indexed, but neither the key nor unique, so several product rows may share one code; id is
     * what tells them apart.
     */
    @DatabaseField(columnName = "product_code",indexName = "idx_product")
    private String productCode;//产品代码
    
    @DatabaseField(columnName = "product_name")
    private String productName;//产品名称
    
    @DatabaseField(columnName = "product_abb_name")
    private String productAbbName;//产品简称
    
    /**
     * Stored as the company's key in owner_com; foreignAutoRefresh makes ORMLite load the whole
     * Company row when a product is read, and setCompanyName and setCompanyCode create one here on
     * demand.
     */
    @DatabaseField(columnName = "owner_com",foreign = true,foreignAutoRefresh = true)
    private Company companyOwerCom;//所属公司
    
    /**
     * Stored form of the product type, the value that reaches product_type_code; kept equal to the
     * dictionary's param value by setDicProductType and setDicProductTypeCode.
     */
    @DatabaseField(columnName = "product_type_code")
    private String dicProductTypeCode;//产品类型
    
    /**
     * Has no DatabaseField, so ORMLite neither stores nor fills it.
     */
    private Dictionary dicProductType;//产品类型 
    
    @DatabaseField(columnName = "sales_status")
    private String salesStatus;//销售状态
    
    @DatabaseField(columnName = "liability")
    private String liability;//负债
    
    @DatabaseField(columnName = "other_liability")
    private String otherLiability;//其他负债
    
    @DatabaseField(columnName = "product_character")
    private String productCharacter;//产品特点
    
    @DatabaseField(columnName = "product_case")
    private String productCase;//保险案例
    
    /**
     * Also a foreign key, stored as the key of a Dictionary row and loaded in full on read like
     * the company.
     */
    @DatabaseField(columnName = "population",foreign = true,foreignAutoRefresh = true)
    private Dictionary dicPopulation;//针对人群
    
    @DatabaseField(columnName = "compensate")
    private String compensate;//赔偿对象
    
    /**
     * A plain int column: with no version flag on the annotation, ORMLite neither increments nor
     * checks it on update.
     */
    @DatabaseField(columnName = "version")
    private int version;//版本号
    
    @DatabaseField(columnName = "status")
    private int status;//状态
    
    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column rather than as text.
     */
    @DatabaseField(columnName = "create_time",dataType = DataType.DATE_LONG)
    private Date createTime;//创建时间 
    
    /**
     * Stored the same way as createTime.
     */
    @DatabaseField(columnName = "last_modify_time",dataType = DataType.DATE_LONG)
    private Date lastModifyTime;//最后修改时间
    
    /**
     * Not a column of t_product, so it stays null after a load until setProductClause is called.
     */
    private String productClause;//产品条款
    
    @DatabaseField(columnName = "base_num")
    private String baseNum;//对应的基础比较数字
    
    @DatabaseField(columnName = "hit_num")
    private int hitNum;//意向值
    
    @DatabaseField(columnName = "calcType")
    private String calcType;//计算方式
    
    @DatabaseField(columnName = "feeTable")
    private String feeTable;//产品费率表
    
    @DatabaseField(columnName = "hotSales")
    private String hotSales;//热销标签
    
    @DatabaseField(columnName = "conditionFormula")
    private String conditionFormula;//费率表匹配条件
    
    @DatabaseField(columnName = "main")
    private String main;//主险或附加险
    
    private String gender;
    
    /**
     * None of these option lists is stored. Each starts as an empty list, so its getter returns a
     * non-null list unless a setter has been given null.
     */
    private List<String> typeStrList = new ArrayList<String>();//险种属性 字符串数组

    private List<String> typeCodeList = new ArrayList<String>();//险种属性 key数组
    
    private List<String> payList = new ArrayList<String>();//领取方式数组
    
    private List<String> payPeriodList = new ArrayList<String>();//缴费年期数组
    
    private List<String> periodList = new ArrayList<String>();//保险期间数组
    
    private List<String> occupationList = new ArrayList<String>();//职业类型数组
    
    private List<String> benefitTypeList = new ArrayList<String>();//责任类型数组
    
    private List<String> gradeList = new ArrayList<String>();//档次数组
    
    private List<String> ageList = new ArrayList<String>();//适用年龄数组
    
    private List<String> ageGradeList = new ArrayList<String>();//年龄阶段数组

    
    public List<String> getPayPeriodList() {
		return payPeriodList;
	}

	public void setPayPeriodList(List<String> payPeriodList) {
		this.payPeriodList = payPeriodList;
	}

	public List<String> getAgeList() {
		return ageList;
	}

	public void setAgeList(List<String> ageList) {
		this.ageList = ageList;
	}

	public List<String> getGradeList() {
		return gradeList;
	}

	public void setGradeList(List<String> gradeList) {
		this.gradeList = gradeList;
	}

	public List<String> getBenefitTypeList() {
		return benefitTypeList;
	}

	public void setBenefitTypeList(List<String> benefitTypeList) {
		this.benefitTypeList = benefitTypeList;
	}

	public List<String> getOccupationList() {
		return occupationList;
	}

	public void setOccupationList(List<String> occupationList) {
		this.occupationList = occupationList;
	}

    public List<String> getPeriodList() {
		return periodList;
	}

	public void setPeriodList(List<String> periodList) {
		this.periodList = periodList;
	}

	public List<String> getAgeGradeList() {
		return ageGradeList;
	}

	public void setAgeGradeList(List<String> ageGradeList) {
		this.ageGradeList = ageGradeList;
	}

	public List<String> getPayList() {
			return payList;
		}

		public void setPayList(List<String> payList) {
			this.payList = payList;
		}

	/**
	 * Not stored, and false for every new object until setRemoveVisible changes it.
	 */
	private boolean removeVisible;//移除按钮是否隐藏

    public boolean isRemoveVisible() {
		return removeVisible;
	}

	public void setRemoveVisible(boolean removeVisible) {
		this.removeVisible = removeVisible;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOtherLiability() {
		return otherLiability;
	}

	public void setOtherLiability(String otherLiability) {
		this.otherLiability = otherLiability;
	}

	/**
     * @return the productCode
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * @param productCode the productCode to set
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
    	// Decrypts on every read: the stored value goes through AES.getInstance().decrypt, and if
    	// either call throws, the stored text is returned unchanged instead of the error. The
    	// setter stores its argument without encrypting, so what is stored is exactly what the
    	// caller supplied.
    	try {
			AES aes = AES.getInstance();
			return aes.decrypt(productName);
		} catch (Exception e) {
			return productName;
		}
    }

    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return the salesStatus
     */
    public String getSalesStatus() {
        return salesStatus;
    }


	/**
	 * Null after an ORMLite load, even when product_type_code holds a value, until one of the type
	 * setters runs.
	 */
	public Dictionary getDicProductType() {
		return dicProductType;
	}

	/**
	 * Creates an empty Company first if none is attached, so the name and the code can be set in
	 * either order and land on the same object; an already attached company object is changed in
	 * place.
	 */
	public void setCompanyName(String company) {
		if(companyOwerCom==null){
			companyOwerCom = new Company();
		}
		companyOwerCom.setComName(company);
	}
	public void setCompanyCode(String code) {
		if(companyOwerCom==null){
			companyOwerCom = new Company();
		}
		companyOwerCom.setComCode(code);
	}



	/**
	 * A null argument is ignored and the previous type is kept. Otherwise the dictionary's param
	 * value becomes the stored type code, so the column follows whatever dictionary was set.
	 */
	public void setDicProductType(Dictionary dicProductType) {
		if(dicProductType==null){
			return;
		}
		this.dicProductType = dicProductType;
		dicProductTypeCode = dicProductType.getParamValue();
	}
	/**
	 * Only the dictionary's name changes, creating the dictionary if needed; dicProductTypeCode is
	 * left as it was.
	 */
	public void setDicProductTypeName(String typeName) {
		if(dicProductType==null){
			dicProductType = new Dictionary();
		}
		dicProductType.setParamName(typeName);
	}





	/**
     * @param salesStatus the salesStatus to set
     */
    public void setSalesStatus(String salesStatus) {
        this.salesStatus = salesStatus;
    }

    /**
     * @return the liability
     */
    public String getLiability() {
        return liability;
    }

    /**
     * @param liability the liability to set
     */
    public void setLiability(String liability) {
        this.liability = liability;
    }

    /**
     * @return the productCharacter
     */
    public String getProductCharacter() {
        return productCharacter;
    }

    /**
     * @param productCharacter the productCharacter to set
     */
    public void setProductCharacter(String productCharacter) {
        this.productCharacter = productCharacter;
    }

    /**
     * @return the productCase
     */
    public String getProductCase() {
        return productCase;
    }

    /**
     * @param productCase the productCase to set
     */
    public void setProductCase(String productCase) {
        this.productCase = productCase;
    }

    /**
     * @param dicPopulation the dicPopulation to set
     */
    public void setDicPopulation(Dictionary dicPopulation) {
        this.dicPopulation = dicPopulation;
    }

    /**
     * @return the compensate
     */
    public String getCompensate() {
        return compensate;
    }

    /**
     * @param compensate the compensate to set
     */
    public void setCompensate(String compensate) {
        this.compensate = compensate;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return the createTime
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * @return the lastModifyTime
     */
    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * @param lastModifyTime the lastModifyTime to set
     */
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the companyOwerCom
	 */
	public Company getCompanyOwerCom() {
		return companyOwerCom;
	}

	/**
	 * @param companyOwerCom the companyOwerCom to set
	 */
	public void setCompanyOwerCom(Company companyOwerCom) {
		this.companyOwerCom = companyOwerCom;
	}

	/**
	 * @return the dicProductTypeCode
	 */
	public String getDicProductTypeCode() {
		return dicProductTypeCode;
	}

	/**
	 * @param dicProductTypeCode the dicProductTypeCode to set
	 */
	public void setDicProductTypeCode(String dicProductTypeCode) {
		// Works like setDicProductType in the other direction: the code is stored and also copied
		// into the dictionary's param value, creating the dictionary if needed, so
		// getDicProductType is non-null afterwards.
		this.dicProductTypeCode = dicProductTypeCode;
		if(dicProductType==null){
			dicProductType = new Dictionary();
		}
		dicProductType.setParamValue(dicProductTypeCode);
	}

	public Dictionary getDicPopulation() {
		return dicPopulation;
	}


	public String getProductClause() {
		return productClause;
	}

	public void setProductClause(String productClause) {
		this.productClause = productClause;
	}

	public String getBaseNum() {
		return baseNum;
	}

	public void setBaseNum(String baseNum) {
		this.baseNum = baseNum;
	}
	
	public int getHitNum() {
		return hitNum;
	}

	public void setHitNum(int hitNum) {
		this.hitNum = hitNum;
	}

	/**
	 * Same decrypt-with-fallback as getProductName, applied to the short name.
	 */
	public String getProductAbbName() {
		try {
			AES aes = AES.getInstance();
			return aes.decrypt(productAbbName);
		} catch (Exception e) {
			return productAbbName;
		}
	}

	public void setProductAbbName(String productAbbName) {
		this.productAbbName = productAbbName;
	}

	public String getCalcType() {
		return calcType;
	}

	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}

	public String getFeeTable() {
		return feeTable;
	}

	public void setFeeTable(String feeTable) {
		this.feeTable = feeTable;
	}

	public String getHotSales() {
		return hotSales;
	}

	public void setHotSales(String hotSales) {
		this.hotSales = hotSales;
	}

	public String getConditionFormula() {
		return conditionFormula;
	}

	public void setConditionFormula(String conditionFormula) {
		this.conditionFormula = conditionFormula;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @return the typeStrList
	 */
	public List<String> getTypeStrList() {
		return typeStrList;
	}

	/**
	 * @param typeStrList the typeStrList to set
	 */
	public void setTypeStrList(List<String> typeStrList) {
		this.typeStrList = typeStrList;
	}

	/**
	 * @return the typeCodeList
	 */
	public List<String> getTypeCodeList() {
		return typeCodeList;
	}

	/**
	 * @param typeCodeList the typeCodeList to set
	 */
	public void setTypeCodeList(List<String> typeCodeList) {
		this.typeCodeList = typeCodeList;
	}

	@Override
	public String toString() {
		// Joins the decrypted short name and the pay period list's own text, e.g. short name A
		// with periods 10 and 20 gives "A,[10, 20]".
		return getProductAbbName()+","+getPayPeriodList();
	}
	
}
