/*
 * Turns JSON array text from the server into lists of Product, ProductTag, Clause and PayMode
 * beans. It also holds small file helpers that read a whole file into a string and write a string
 * to a file. Each parse method builds a new list per call, walks the array in order and copies
 * named fields into a fresh bean. Required fields are read with getString, so a missing key throws
 * JSONException out of the method and no partial list is returned. getUpdatePath reads a single
 * update-response object into a three-item list.
 */
package com.zalvono.finance.comp.util;

import android.text.TextUtils;

import com.zalvono.finance.comp.beans.Clause;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Dictionary;
import com.zalvono.finance.comp.beans.PayMode;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.ProductTag;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	public static List<Product> parseProduct(String productsInfo) throws Exception{
		List<Product> list = new ArrayList<Product>();
		// One formatter is shared across the loop; times must match the year-month-day
		// hour:minute:second pattern, and any other form makes parse throw ParseException out of
		// the method.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// There is no empty check here, unlike parseProductTag, so an empty string makes the
		// JSONArray constructor throw.
		JSONArray jsonArray = new JSONArray(productsInfo);
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String productCode = jsonObject.getString("productCode");
			String productName = jsonObject.getString("productName");
			Product p = new Product();
			p.setProductCode(productCode);
			p.setProductName(productName);
			p.setProductAbbName(jsonObject.getString("productAbbName"));
			// Only a code is known for the owner company and the product type, so the Company and
			// Dictionary beans each carry that single value (ownerCom, productTypeCode).
			Company company = new Company();
			company.setComCode(jsonObject.getString("ownerCom"));
			p.setCompanyOwerCom(company);
			p.setSalesStatus(jsonObject.getString("salesStatus"));
			Dictionary dictionary = new Dictionary();
			dictionary.setParamValue(jsonObject.getString("productTypeCode"));
			p.setDicProductType(dictionary);
			p.setLiability(jsonObject.getString("liability"));
			p.setProductCharacter(jsonObject.getString("productCharacter"));
			p.setProductCase(jsonObject.getString("productCase"));
			p.setBaseNum(jsonObject.getString("baseNum"));
			p.setOtherLiability(jsonObject.getString("otherLiability"));
			p.setMain(jsonObject.getString("main"));
			String createTime = jsonObject.getString("createTime");
			// An empty time string leaves the field unset rather than failing the parse.
			if(createTime!=null&&!"".equals(createTime)){
				p.setCreateTime(format.parse(createTime));
			}
			String lastModifyTime = jsonObject.getString("lastModifyTime");
			if(lastModifyTime!=null&&!"".equals(lastModifyTime)){
				p.setLastModifyTime(format.parse(lastModifyTime));
			}
			p.setVersion(jsonObject.getInt("version"));
			// calcType, hotSales, feeTable and conditionFormula are optional; when a key is absent
			// the bean keeps its default.
			if(jsonObject.has("calcType")){
				p.setCalcType(jsonObject.getString("calcType"));
			}
			
			if(jsonObject.has("hotSales")){
				p.setHotSales(jsonObject.getString("hotSales"));
			}
			
			if(jsonObject.has("feeTable")){
				p.setFeeTable(jsonObject.getString("feeTable"));
			}
			
			if(jsonObject.has("conditionFormula")){
				String conditionFormula = jsonObject.getString("conditionFormula");
				if(conditionFormula!=null){
					p.setConditionFormula(conditionFormula);
				}
			}
			list.add(p);
		}
		return list;
	}
	
	public static List<ProductTag> parseProductTag(String jsonStr) throws Exception{
		List<ProductTag> list = new ArrayList<ProductTag>();
		// Null or empty input yields an empty list instead of an exception.
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				ProductTag tag = new ProductTag();
				tag.setProductCode(jsonObj.getString("productCode"));
				// The JSON keys tagType and values are stored through setSetType and setSetValues.
				tag.setSetType(jsonObj.getString("tagType"));
				tag.setSetValues(jsonObj.getString("values"));
				tag.setId(jsonObj.getString("id"));
				list.add(tag);
			}
		}
		return list;
	}
	
	public static List<Clause> parseClause(String jsonStr) throws Exception {
		// Clause text arrives encrypted: productClause and productCase are each decrypted with
		// this one AES instance, and an empty value is skipped so that field stays unset.
		AES aes = AES.getInstance();
		List<Clause> list = new ArrayList<Clause>();
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Clause clause = new Clause();
				clause.setProductCode(jsonObj.getString("productCode"));
				String productClauseEncry = jsonObj.getString("productClause");
				if (!TextUtils.isEmpty(productClauseEncry)) {
					String productClause = aes.decrypt(productClauseEncry);
					clause.setProductClause(productClause);
				}
				String productCaseEncry = jsonObj.getString("productCase");
				if (!TextUtils.isEmpty(productCaseEncry)) {
					String productCase = aes.decrypt(productCaseEncry);
					clause.setProductCase(productCase);
				}
				list.add(clause);
			}
		}
		return list;
	}

	public static List<PayMode> parsePayMode(String jsonStr) throws Exception {
		List<PayMode> list = new ArrayList<PayMode>();
		JSONArray jsonArray = new JSONArray(jsonStr);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			PayMode paymode = new PayMode();
			paymode.setProductCode(jsonObj.getString("productCode"));
			// Only productCode is required; for id, getInt throws if the key is present but its
			// value is not numeric.
			if (jsonObj.has("modeType")) {
				paymode.setModeType(jsonObj.getString("modeType"));
			}
			if (jsonObj.has("modeValue")) {
				paymode.setModeValue(jsonObj.getString("modeValue"));
			}
			if (jsonObj.has("id")) {
				paymode.setId(jsonObj.getInt("id"));
			}
			list.add(paymode);
		}
		return list;
	}
	
	/**
	 * Reads the file in 1024-byte chunks, decoding each chunk with the platform default charset.
	 * It returns null when the file is missing or a read fails, because those exceptions are only
	 * printed. The stream is closed on every path.
	 */
	public static String readFileToString(String path){
		File file = new File(path);
		String result = null;
		Log.i("", "读取文件："+path);
		FileInputStream fis = null;
		try {
			StringBuilder sb = new StringBuilder();
			byte[] buf = new byte[1024];
			int len = 0;
			fis = new FileInputStream(file);
			while((len=fis.read(buf))!=-1){
				sb.append(new String(buf, 0, len));
			}
			result = sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		return result;
	}
	
	/**
	 * Overwrites the file at filePathName with data, since FileWriter is opened without append.
	 * I/O errors are printed, not thrown, so callers cannot tell that the write failed. A null
	 * data throws NullPointerException at data.length(), after which the writer is still closed.
	 */
	public static void writeData(String data,String filePathName){
		
		BufferedWriter writer = null;
		//将数据写入文件
		try {
			writer = new BufferedWriter(new FileWriter(new File(filePathName)));
			writer.write(data, 0, data.length());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(writer!=null){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * All three keys are read before any is added. The result is therefore either
	 * [downDataAddress, info, resultCode] in that order or, if any key is missing or the text is
	 * not an object, an empty list.
	 */
	public static List<String> getUpdatePath(String json) {
		List<String> list = new ArrayList<String>();
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
			String downDataAddress = jsonObj.getString("downDataAddress");
			String info = jsonObj.getString("info");
			String resultCode = jsonObj.getString("resultCode");
			list.add(downDataAddress);
			list.add(info);
			list.add(resultCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
