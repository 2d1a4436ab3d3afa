/*
 * Collects app, OS, telephony and screen details once into a process-wide singleton, then combines
 * them with the caller's item and user data into form parameters for a pay-order request.
 * getInstance builds the object on first use. getGamepay checks the network, builds the order URL
 * from the fixed Configuration, and hands the URL, the parameters and the PAY_INFO parser to an
 * ApiInvoker. Device values are read only in the constructor, so every later request reuses them.
 */
package cn.com.zalvono.pay.sdk.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AndroidApiService {
	
	private static AndroidApiService instance;
	
	private String packageName;
	
	private String versionCode;
	
	private String sdkVersion;
	
	private String releaseVersion;
	
	private String imei;

	private String imsi;
	
	private String iccid;
	
	private String widthPx;
	
	private String heightPx;
	
	private String snum;
	
	private Configuration configuration;
	
	private Context context;
	
	/**
	 * Only the first call's context and SNum are used; later calls return the existing instance
	 * and ignore both arguments. It is synchronized so that two concurrent first calls cannot
	 * build two instances.
	 */
	public static synchronized AndroidApiService getInstance(Context context, String SNum){
		if(instance!=null){
			return instance;
		}
		instance = new AndroidApiService(context, SNum);
		return instance;
	}
	
	private AndroidApiService(Context context, String SNum) {
		this.context = context;
		try {
			// If the app's own package can't be found, the constructor returns here and every
			// field except context stays null.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			packageName = pinfo.packageName;
			versionCode = pinfo.versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		
		sdkVersion = android.os.Build.VERSION.SDK;
		releaseVersion = android.os.Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each telephony value falls back to "0" when the manager reports null, so these
		// parameters never carry null.
		imei = tm.getDeviceId()==null?"0":tm.getDeviceId();
		imsi = tm.getSubscriberId()==null?"0":tm.getSubscriberId();
		iccid = tm.getSimSerialNumber()==null?"0":tm.getSimSerialNumber();
		
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// when rotated, swap so width/height stay in the natural orientation
		if(display.getOrientation()==Surface.ROTATION_90){
			widthPx = display.getHeight()+"";
			heightPx = display.getWidth()+"";
		}else{
			widthPx = display.getWidth()+"";
			heightPx = display.getHeight()+"";
		}
		this.snum = SNum;
		
		configuration = new Configuration();
		configuration.setApiHttpPort(8080);
		configuration.setApiHostname("203.0.113.10");
		configuration.setApiRootPath("/ckapi");
	}
	
	/**
	 * Builds the parameter list sent with every order in a fixed order: the store id, the cached
	 * device fields, the current default locale, then the item fields. price is appended by string
	 * concatenation, so 2.5 becomes "2.5" and a null price becomes "null"; snum is added only when
	 * it is non-empty.
	 */
	public List createRequestParams(String propsId,	String userId,
			int propsType, int num, Double price){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeId", "2001"));
		params.add(new BasicNameValuePair("packageName",this.packageName));      //包名
		params.add(new BasicNameValuePair("aver",this.sdkVersion));             //APILEVEL
		params.add(new BasicNameValuePair("arel",this.releaseVersion));         //安卓版本
		params.add(new BasicNameValuePair("cver",this.versionCode));      //应用版本
		params.add(new BasicNameValuePair("lang",Locale.getDefault().toString()));         //语言
		params.add(new BasicNameValuePair("imei",imei));                        //IMEI
		params.add(new BasicNameValuePair("imsi",imsi));                        //IMSI
		params.add(new BasicNameValuePair("iccid",iccid));                      //ICCID
		params.add(new BasicNameValuePair("dvc",android.os.Build.MODEL));       //设备型号
		params.add(new BasicNameValuePair("wpx",this.widthPx));                    //手机宽度 WIDTH PX
		params.add(new BasicNameValuePair("hpx",this.heightPx));                    //手机高度 HEIGHT PX
		params.add(new BasicNameValuePair("propsId",propsId));                       //物品序列号
		params.add(new BasicNameValuePair("userID",userId));        //用户ID
		params.add(new BasicNameValuePair("propsType",propsType+"")); //物品类型ID
		params.add(new BasicNameValuePair("num",num+""));                   //物品数量
		params.add(new BasicNameValuePair("price",price+""));                //物品单价
		if(snum!=null&&snum.length()>0){
			params.add(new BasicNameValuePair("snum", snum) );
		}
		return params;
	}
	
	/**
	 * Returns null when the network is not open, so callers must check the result before using it.
	 * The version argument is sent as the propsType parameter, and propsId is also appended to the
	 * URL path.
	 */
	public ApiInvoker getGamepay(String propsId,	String user,
			int version, int num, Double price){
		
		ApiInvoker invoker = null;
		
		if (NetworkUtils.isNetworkOpen(context)) {
			String apiUrl = configuration.getApiHttpURL()+"/api/gamepay/order/"+propsId;
			
			invoker = new ApiInvoker(configuration, ApiDataParseHandler.PAY_INFO, apiUrl, createRequestParams(propsId, user, version, num, price));
			
		}
		
		return invoker;
		
	}
	
	
}
