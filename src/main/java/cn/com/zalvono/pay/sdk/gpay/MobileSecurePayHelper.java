/*
 * Checks whether the Alipay secure payment package is installed and, when it is not, prepares an
 * installer and leads the user toward installing it. detectMobile_sp is the entry point: it copies
 * the bundled package from assets into the cache directory, shows a progress dialog and starts an
 * ApkUpdateTask on a new thread. That task receives this helper, together with an InstallHandler
 * and click listeners built around it. showInstallConfirmDialog offers install or cancel when the
 * package file exists, and only an acknowledgement otherwise.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.File;

/**
 * 检查支付宝安全支付服务是否已安装, 未安装时准备安装包并提示安装
 */
public class MobileSecurePayHelper {

	/** 安全支付服务的包名 */
	public static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	/** 随应用附带的安装包(assets 中的文件名) */
	static final String PLUGIN_ASSET = "alipay_plugin.apk";

	Context context;

	Handler handler;

	private ProgressDialog progress;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
		// The handler is bound to this helper when the helper is created.
		this.handler = new InstallHandler(this);
	}

	/**
	 * 检查安全支付服务, 未安装时取附带的安装包并提示安装
	 * 
	 * @return 已安装返回 true
	 */
	public boolean detectMobile_sp() {
		// Nothing else is prepared when the package is already present.
		if (isMobile_spExist()) {
			return true;
		}
		// The installer goes into the app's cache directory under its asset name. The copy's
		// result is not checked here; showInstallConfirmDialog later tells the cases apart by
		// whether the file exists.
		String cachePath = context.getCacheDir().getAbsolutePath() + "/" + PLUGIN_ASSET;
		retrieveApkFromAssets(context, PLUGIN_ASSET, cachePath);
		// Not cancelable, so it stays until dismissProgress is called.
		progress = ProgressDialog.show(context, null, "正在检测安全支付服务版本", false, false);
		new Thread(new ApkUpdateTask(this, cachePath)).start();
		// False tells the caller to stop the payment while the install flow goes on separately.
		return false;
	}

	boolean isMobile_spExist() {
		try {
			// Any installed version counts. Flags 0 asks for no extra data.
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 把 assets 中的安装包复制到 path */
	boolean retrieveApkFromAssets(Context ctx, String fileName, String path) {
		try {
			BaseHelper.copyToFile(ctx.getAssets().open(fileName), path);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 读安装包的信息, 文件不存在或不是安装包时为 null */
	static PackageInfo getApkInfo(Context ctx, String path) {
		// Checked first so that a missing file gives null without asking PackageManager.
		if (!new File(path).exists()) {
			return null;
		}
		// getPackageArchiveInfo returns null when the file is not a readable package.
		return ctx.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	}

	/**
	 * 安装包的新版本下载地址; 没有配置更新地址, 不检查更新
	 */
	String checkNewUpdate(PackageInfo packageInfo) {
		return null;
	}

	boolean retrieveApkFromNet(Context ctx, String url, String path) {
		return new NetworkManager().urlDownloadToFile(url, path);
	}

	void dismissProgress() {
		// Clearing the field makes a second call do nothing.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	void showInstallConfirmDialog(Context ctx, String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("安装提示");
		// The file check decides the dialog: with a package file, both install and cancel are
		// offered; without one, only an acknowledgement.
		if (new File(path).exists()) {
			builder.setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。");
			builder.setPositiveButton("确定", new InstallApkClickListener(this, path, ctx));
			builder.setNegativeButton("取消", new EmptyClickListener(this));
		} else {
			builder.setMessage("未能取得支付宝安全支付服务的安装包，请安装支付宝安全支付服务后再付款。");
			builder.setPositiveButton("确定", new EmptyClickListener(this));
		}
		builder.show();
	}

}
