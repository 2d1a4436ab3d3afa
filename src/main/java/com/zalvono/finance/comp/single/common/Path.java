/*
 * Builds the file-system paths for data, configuration, dictionary, save and plug-in files. Most
 * getters start from getExtendPath, which returns the root given to setExtendPath, or "single"
 * plus a separator by default. The others chain from there: getOtherPath builds on getDataPath,
 * and the XML and data file getters build on getOtherPath, getConfigPath or getDictPath. For
 * example, after setExtendPath("/mnt/app") with "/" as separator, getImageDefinePath returns
 * "/mnt/app/data/yglife/other/image.xml".
 */
package com.zalvono.finance.comp.single.common;

import java.io.File;

public class Path {

	/**
	 * Stays null until setExtendPath gets a non-null value, and until then getExtendPath returns
	 * "single/".
	 */
	static String extendPath = null;
	
	
	public static String getDataPath(){
		return getExtendPath()+"data"+File.separator+"yglife"+File.separator;
	}
	public static String getExtendPath(){
		return extendPath==null?"single"+File.separator:extendPath;
	}
	/**
	 * A null argument is ignored, so once a root is set it cannot go back to the default. A
	 * missing trailing separator is added, so "a" and "a/" give the same root.
	 */
	public static void setExtendPath(String s){
		if(s!=null){
			extendPath = s.endsWith(File.separator)?s:(s+File.separator);
		}
	}
	/**
	 * getDictPath, getProductPath, getConfigIniPath, getProductDefinePath and getProductRulePath
	 * return fixed absolute paths and do not follow setExtendPath.
	 */
	public static String getDictPath(){
		return "/sdcard/zalvono/" + File.separator;
	}
	
	public static String getProductPath(){
		return "/sdcard/zalvono"+ File.separator;
	}
	public static String getOtherPath(){
		return getDataPath()+"other"+File.separator;
	}
	public static String getCommonPath(){
		return getExtendPath()+"data"+File.separator+"common"+File.separator;
	}
	public static String getSavePath(){
		return "getSavePath";
	}
	public static String getConfigPath(){
		return getExtendPath()+"config"+File.separator;
	}
	public static String getConfigIniPath(){
		return "/sdcard/zalvono/single/config.ini";
	}
	public static String getConfigXmlPath(){
		return getConfigPath()+"config.xml";
	}
	public static String getProposalSavePath() {
		return getSavePath()+"proposal"+File.separator;
	}
	public static String getCustomerSavePath() {
		return getSavePath()+"customer"+File.separator;
	}
	public static String getAgentSavePath(){
		return getSavePath()+"agent.xml";
	}
	
	
	public static String getBlessSavePath(){
		return getSavePath()+"bless.xml";
	}
	public static String getDefaultBlessPath(){
		return getDictPath() + "bless_default.xml";
	}
	
	public static String getImageDefinePath(){
		return getOtherPath() + "image.xml";
	}
	public static String getProfilePath() {
		return getOtherPath()+"profile.dat";
	}

	public static String getCompanyProfilePath() {
		return getOtherPath()+"company_profile.xml";
	}

	public static String getCustomerDefinePath() {
		return getOtherPath()+"customer_define.xml";
	}
	public static String getProposalTypesetPath() {
		return getOtherPath()+"proposal_typeset.xml";
	}
	public static String getAgentDefinePath(){
		return getOtherPath() + "agent_define.xml";
	}
	public static String getMenuDefinePath(){
		return getOtherPath() + "menu.xml";
	}
	public static String getCoverDefinePath() {
		return getOtherPath() + "proposal_cover.xml";
	}
	public static String getSfacDefinePath(){
		return getOtherPath() + "sfac_define.xml";
	}
	public static String getRelationDictPath() {
		return getDictPath() + "relation.xml";
	}
	public static String getProductDefinePath(){
		return "/sdcard/single/data/yglife/product/define.xml";
	}
	public static String getProductRulePath() {
		return "/sdcard/single/data/yglife/product/rule.xml";
	}
	
	public static String getPlugInPath() {
		return getExtendPath()+"lib"+File.separator;
	}
}
