/*
 * Checks a URL by trying to parse it, and makes sure a directory exists by creating it and any
 * missing parents; dirExists always returns true.
 */
package com.zalvono.finance.update.download;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckPath {

	public boolean checkUrl(String urlString){
		try {
			URL url = new URL(urlString);
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean dirExists(String name){
		File f = new File(name);

		if(!f.exists()){
			f.mkdirs();
		}
		return true;
	}
}
