/*
 * 测试用的服务器替身（数据更新部分）：productUp.do 与它给出的下载地址，以及登录应答里的 upgradeProducts。
 * 为测试和本地启动而写。更新数据以可读的 JSON 放在 stubs/server/update-data/（每个公司一个文件，
 * 产品名为明文），在应答时按 InsertDataUtil / JSONParser 读取的格式打成 zip，并用项目的 AES 加密。
 */
package com.zalvono.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zalvono.finance.comp.util.AES;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateEndpoints {

	/** 数据目录，相对于工程根目录 */
	private static final File DATA = new File("stubs/server/update-data");

	private static final String DOWNLOAD = "/comp/download/";
	/** product.txt 中只含这些键，其余（paymodes、tags、clause、ddl、dml）另写成各自的文件 */
	private static final String[] PRODUCT_KEYS = { "productCode", "productName", "productAbbName", "ownerCom",
			"salesStatus", "productTypeCode", "liability", "productCharacter", "productCase", "baseNum",
			"otherLiability", "main", "createTime", "lastModifyTime", "version", "calcType", "hotSales", "feeTable",
			"conditionFormula" };
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static final AtomicInteger seq = new AtomicInteger();

	public static void install(final StubServer s) {
		s.post("productUp.do", new StubServer.Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				JSONArray have = in.getJSONArray("haveProductNum");
				JSONArray products = new JSONArray();
				for (int i = 0; i < have.length(); i++) {
					JSONObject h = have.getJSONObject(i);
					JSONObject company = company(h.getString("comCode"));
					JSONArray list = company == null ? new JSONArray() : company.getJSONArray("products");
					for (int j = 0; j < list.length(); j++) {
						if (list.getJSONObject(j).getInt("version") > h.getInt("productVersion")) {
							products.put(list.getJSONObject(j));
						}
					}
				}
				if (products.length() == 0) {
					return StubServer.answer("11");
				}
				String name = "update_" + seq.incrementAndGet() + ".zip";
				files.put(name, zip(products));
				return StubServer.answer("12").put("downDataAddress", s.url(DOWNLOAD + name))
						.put("info", products.length() + "个产品有更新");
			}
		});
		s.raw(DOWNLOAD, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] data = files.get(path.substring(path.lastIndexOf('/') + 1));
				if (data == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
				} else {
					StubServer.serveFile(ex, data);
				}
			}
		});
	}

	/** 登录应答的 upgradeProducts：每个公司比发布的数据库（baseVersion）新的产品数 */
	public static String upgradeProducts() {
		JSONArray arr = new JSONArray();
		try {
			File[] list = DATA.listFiles();
			if (list != null) {
				for (File f : list) {
					if (!f.getName().endsWith(".json")) {
						continue;
					}
					JSONObject company = read(f);
					JSONArray products = company.getJSONArray("products");
					int num = 0;
					for (int i = 0; i < products.length(); i++) {
						if (products.getJSONObject(i).getInt("version") > company.getInt("baseVersion")) {
							num++;
						}
					}
					arr.put(new JSONObject().put("comCode", company.getString("comCode")).put("productUpNum", num));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return arr.toString();
	}

	/** 按更新文件的格式打包：产品名、简称加密后整个 product.txt 再加密；条款文件为明文 JSON，值加密 */
	private static byte[] zip(JSONArray products) throws Exception {
		AES aes = AES.getInstance();
		JSONArray product = new JSONArray(), paymode = new JSONArray(), tag = new JSONArray();
		JSONArray clause = new JSONArray(), ddl = new JSONArray(), dml = new JSONArray();
		for (int i = 0; i < products.length(); i++) {
			JSONObject src = products.getJSONObject(i);
			String code = src.getString("productCode");
			JSONObject p = new JSONObject();
			for (String key : PRODUCT_KEYS) {
				if (src.has(key)) {
					p.put(key, src.get(key));
				}
			}
			p.put("productName", enc(aes, src.getString("productName")));
			p.put("productAbbName", enc(aes, src.getString("productAbbName")));
			product.put(p);
			copy(src.optJSONArray("paymodes"), code, paymode);
			copy(src.optJSONArray("tags"), code, tag);
			JSONObject c = src.optJSONObject("clause");
			if (c != null) {
				clause.put(new JSONObject().put("productCode", code)
						.put("productClause", enc(aes, c.getString("productClause")))
						.put("productCase", enc(aes, c.getString("productCase"))));
			}
			sql(src.optJSONArray("ddl"), ddl);
			sql(src.optJSONArray("dml"), dml);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		entry(zos, "product.txt", enc(aes, product.toString()));
		if (paymode.length() > 0) {
			entry(zos, "paymode.txt", enc(aes, paymode.toString()));
		}
		if (tag.length() > 0) {
			entry(zos, "productTag.txt", enc(aes, tag.toString()));
		}
		if (clause.length() > 0) {
			entry(zos, "productClause.txt", clause.toString());
		}
		if (ddl.length() > 0) {
			entry(zos, "ddl.txt", enc(aes, ddl.toString()));
		}
		if (dml.length() > 0) {
			entry(zos, "dml.txt", enc(aes, dml.toString()));
		}
		zos.close();
		return bos.toByteArray();
	}

	private static JSONObject company(String comCode) throws Exception {
		File f = new File(DATA, comCode + ".json");
		return f.isFile() ? read(f) : null;
	}

	private static JSONObject read(File f) throws Exception {
		return new JSONObject(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	private static String enc(AES aes, String plain) throws Exception {
		return aes.encrypt(plain.getBytes("UTF-8"));
	}

	private static void copy(JSONArray from, String code, JSONArray to) throws Exception {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.put(new JSONObject(from.getJSONObject(i).toString()).put("productCode", code));
		}
	}

	private static void sql(JSONArray from, JSONArray to) throws Exception {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.put(new JSONObject().put("sql", from.getString(i)));
		}
	}

	private static void entry(ZipOutputStream zos, String name, String text) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(text.getBytes("UTF-8"));
		zos.closeEntry();
	}
}
