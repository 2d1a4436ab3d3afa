package cn.com.zalvono.pay.sdk.gpay;

class BaseHelper {

	/** 修改文件权限, 让安装程序能读到应用目录下的安装包 */
	static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
