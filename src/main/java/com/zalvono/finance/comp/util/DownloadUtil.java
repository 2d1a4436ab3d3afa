/*
 * Fetches HTTP resources over blocking connections on the calling thread. Two methods stream a
 * URL's body into a fixed-name APK file on external storage, one buffers a GET body into a String,
 * and one POSTs a UTF-8 string body and returns the response text. The methods are static, share
 * no state, and each opens its own connection.
 */
package com.zalvono.finance.comp.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadUtil {
	
	/**
	 * Returns the downloaded file, or null when storage is not mounted or an I/O error occurs; a
	 * malformed URL also yields null because file is still unset when it is thrown. Each call
	 * overwrites comp.apk.
	 */
	public static File getFile(String path){
		InputStream ins = null;
		FileOutputStream fos = null;
		//下载失败或SD卡不可用时返回null
		File file = null;
		try {
			URL url = new URL(path);
			//打开连接 
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			//设置连接超时时间
			conn.setConnectTimeout(5000);
			//获取流
			ins = conn.getInputStream();
			// Storage is checked only after the input stream is open; the early return still runs
			// the finally block, so that stream gets closed.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				file = new File(Environment.getExternalStorageDirectory(),"comp.apk");
			} else {
				System.err.println("SD is null");
				return file;
			}
			fos = new FileOutputStream(file);
			int len = 0;
			byte[] buff = new byte[1024];
			// Copies in 1 KB chunks until read returns -1; if a read fails midway, the partly
			// written comp.apk stays on disk while null is returned.
			while ((len = ins.read(buff)) != -1) {
				fos.write(buff, 0, len);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}finally{
			//关闭资源
			try {
				if (ins!=null) {
					ins.close();
				}
				if (fos!=null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Waits five seconds before connecting, then writes the body to update.apk. Unlike getFile, it
	 * passes every exception to the caller and throws when storage is not mounted.
	 */
	public static File getUpdateFile(String urlpath) throws Exception {
		Thread.sleep(5000);
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		InputStream inStream = conn.getInputStream();
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File updateFile = new File(Environment.getExternalStorageDirectory(), "update.apk");
			FileOutputStream outStream = new FileOutputStream(updateFile);
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			outStream.close();
			return updateFile;
		} else {
			throw new Exception("sd 不存在");
		}
	}
	/**
	 * 获取Json格式的字符串
	 */
	public static String getJson(String path){
		InputStream ins = null;
		ByteArrayOutputStream baos = null;
		String json= null;
		try {
			URL url = new URL(path);
			//打开连接 
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			//设置连接超时时间
			conn.setConnectTimeout(5000);
			//获取流
			ins = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buff = new byte[1024];
			while ((len = ins.read(buff)) != -1) {
				baos.write(buff, 0, len);
			}
			// The no-argument toString decodes the bytes with the platform default charset; any
			// failure leaves json null.
			json =baos.toString();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			//关闭资源
			try {
				if (ins!=null) {
					ins.close();
				}
				if (baos!=null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * Sends entity as a UTF-8 body through a new DefaultHttpClient and returns the response body
	 * as text; any of the caught exceptions leaves retSrc null.
	 */
	public static String getUploadJson(String path ,String entity){
		HttpPost request = new HttpPost(path);
		String retSrc = null;
		try {
			StringEntity se = new StringEntity(entity, "UTF-8");
			request.setEntity(se);
			Log.e("indexActivity..", "download se =="+se);
			HttpClient client = new DefaultHttpClient();
			//执行后返回相应
			HttpResponse response = client.execute(request);
			// EntityUtils takes the charset from the response Content-Type and falls back to
			// ISO-8859-1 when none is given.
			retSrc = EntityUtils.toString(response.getEntity());
			Log.e("indexActivity..", "download retSrc =="+retSrc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retSrc;
	}
}
