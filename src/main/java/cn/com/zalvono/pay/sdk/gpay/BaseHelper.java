/*
 * Small file helpers for the payment plugin: changing a file's mode through a chmod process and
 * copying a stream to a file.
 */
package cn.com.zalvono.pay.sdk.gpay;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class BaseHelper {

	/** 修改文件权限, 让安装程序能读到应用目录下的安装包 */
	static void chmod(String mode, String path) {
		try {
			// waitFor makes the call return only after chmod has exited. Failures are printed, not
			// thrown.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 把流写到文件 path, 写完关闭两端 */
	static void copyToFile(InputStream in, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		// Copies in 4096-byte chunks until read returns -1. Both streams are closed only after a
		// complete copy.
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.close();
		in.close();
	}

}
