/*
 * Runs the login form: account and password login, login through a Sina Weibo session, and links
 * to registration and password recovery. On create it registers a FinishReceiver for the shared
 * finish action, reads the stored user, sets up the form through init, and starts LoginUtils at
 * once when that user has auto-login on. Form input is checked in order, the password is
 * AES-encrypted, and the login itself is handed to LoginUtils. For Weibo, a cached session found
 * valid is loaded into the Weibo singleton before LoginUtils.onSinaLogin; otherwise the Weibo
 * login screen opens.
 */
package com.zalvono.finance.comp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.User;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.LoginUtils;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.comp.weibo.WeiboUtils;
import com.zalvono.finance.vview.VDialog;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;

/**
 * Login screen. It shows the form and, with a stored auto-login user, also logs in at once. It
 * closes itself when IndexActivity broadcasts FINISH_LOGIN_ACTIVITY_RECEIVER.
 */
public class LoginActivity extends BaseActivity{
	private Button btn_login;
	private Button btn_loginSinaweibo;
	private EditText et_logoAccount;
	private EditText et_logoPassword;
	private TextView tv_forgetPassword;
	private LoginUtils mLoginUtils;
	private CheckBox mCbAutoLogin;
	public HttpListenerAdapter httpAgent ;
	private AES mAes;
	/**
	 * IndexActivity sends this same action string once the main screen is created.
	 */
	public static final String FINISH_LOGIN_ACTIVITY_RECEIVER = "finishLoginActivity";
	private FinishReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new FinishReceiver();
		IntentFilter filter = new IntentFilter(FINISH_LOGIN_ACTIVITY_RECEIVER);
		// Registered before the layout is set and unregistered in onDestroy, so a finish broadcast
		// sent while this screen exists closes it.
		registerReceiver(mReceiver, filter);
		setContentView(R.layout.login_activity);
		// May be null when no user is stored; init and the auto-login check both test for that.
		User user = LoginConstant.getUserFromLocal(this);
		// The form is always set up, so it still works when the remembered login fails.
		mAes = AES.getInstance();
		init(user);
		if(user != null && user.isAutoLogin() ){
			// null instead of mCbAutoLogin keeps the remembered login on.
			mLoginUtils = new LoginUtils(this, user.getUserAccount(), user.getPassword(), null);
			mLoginUtils.onFastLogin();
		}
	}
	/**
	 * Logs an APP_OPEN entry with the device IMEI on each call, then finds the views and sets
	 * their listeners.
	 */
	public void init(User user) {
		getScreenPix();
		ViewHelper.initDiaServiceButton(this);
		SysUtils.saveLog(LoginActivity.this, SysUtils.LogTypeCode.APP_OPEN, DeviceHelper.getIMEI(LoginActivity.this));
		btn_login = (Button)findViewById(R.id.btn_logo);
		btn_loginSinaweibo = (Button)findViewById(R.id.btn_logoSinaweibo);
		tv_forgetPassword = (TextView)findViewById(R.id.tv_modifyPassword);
		et_logoAccount = (EditText)findViewById(R.id.logoAccount);
		et_logoPassword = (EditText)findViewById(R.id.logoPassword);
		mCbAutoLogin = (CheckBox)findViewById(R.id.cb_auto_login);
		
		// Only the account is filled in from the stored user; the password field stays empty.
		if(user != null)
			et_logoAccount.setText(user.getUserAccount());
		
		tv_forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线  
		tv_forgetPassword.getPaint().setFakeBoldText(true); //加粗  
		tv_forgetPassword.getPaint().setAntiAlias(true);   //去除锯齿  
		tv_forgetPassword.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgetPasswordSendValidateCodeActivity.class);
				startActivity(intent);
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				InputMethodManager mInputManger=(InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE); 
				
				// Hides the soft keyboard from the password field before any check runs.
				mInputManger.hideSoftInputFromWindow(et_logoPassword.getWindowToken(), 0); 
				
				String phone = et_logoAccount.getText().toString();
				String password = et_logoPassword.getText().toString();
				// Checks run in order and stop at the first failure: empty account, then empty
				// password, then a network state of -1. With an account but no password, only the
				// password toast shows and the network is not checked.
				if(TextUtils.isEmpty(phone)) {
					ViewHelper.showFailureToast(LoginActivity.this, "账号不能为空！");
				}
				else if(TextUtils.isEmpty(password)) {
					ViewHelper.showFailureToast(LoginActivity.this, "密码不能为空！");
				}
				else if (SysUtils.getNetWorkState(getApplicationContext()) == -1){
					new VDialog(LoginActivity.this, "没有无线网络信号，请检查网络设置").show();
				}
				else{
					// Stored in a public field; it is not passed to the LoginUtils built below.
					httpAgent = new HttpListenerAdapter(LoginActivity.this);
					
					// The password is AES-encrypted before it reaches LoginUtils.
					password = mAes.encrypt(password.getBytes());
					// Unlike auto-login, the checkbox is passed, so LoginUtils can read the user's
					// auto-login choice.
					mLoginUtils = new LoginUtils(LoginActivity.this, phone, password, mCbAutoLogin);
					mLoginUtils.onFastLogin();
				}
			}
		});
		Button btn_fastRegiste = (Button)findViewById(R.id.btn_fastRegiste);
		btn_fastRegiste.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FastRegisteActivity.class);
				startActivity(intent);
			}
		});
		
		btn_loginSinaweibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SysUtils.getNetWorkState(getApplicationContext()) == -1){
					new VDialog(LoginActivity.this, "没有无线网络信号，请检查网络设置").show();
				}
				else{
					SharedPreferences mSpSinaWeibo = getSharedPreferences(SinaWeiboLoginActivity2.SP_SINAWEIBO, MODE_PRIVATE);
					// The cached token, expiry and uid are read with defaults when absent, and
					// WeiboUtils.isSessionValid decides from the token and expiry.
					String localToken = mSpSinaWeibo.getString(SinaWeiboLoginActivity2.mLocalToken, "");
					long localExpiresIn = mSpSinaWeibo.getLong(SinaWeiboLoginActivity2.mLocalExpireIn, 0);
					String uid = mSpSinaWeibo.getString("uid", "");
					boolean isSessionValid = WeiboUtils.isSessionValid(localToken, localExpiresIn);
					if(isSessionValid){
						// The OAuth2 header and the access token go into the Weibo singleton
						// before onSinaLogin, so that login runs on the cached session.
						Utility.setAuthorization(new Oauth2AccessTokenHeader());
						AccessToken accessToken = new AccessToken(localToken, Weibo.getAppSecret());
						accessToken.setExpiresIn(localExpiresIn);
						Weibo.getInstance().setAccessToken(accessToken);
						Weibo.getInstance().setUid(uid);
						LoginUtils loginUtils = new LoginUtils(LoginActivity.this);
						loginUtils.onSinaLogin();
					}else{
						// Disabled so a second tap cannot open the Weibo screen again while it is
						// being started; onResume enables it again.
						btn_loginSinaweibo.setEnabled(false);//增加按钮不可点的状态
						ViewHelper.forwardSinaWeibo(LoginActivity.this, SinaWeiboLoginActivity2.Action.LOGIN);
					}
				}
			}
		});
	}
	@Override
	protected void onResume() {
	
		super.onResume();
		// Guarded because the button field is only assigned inside init.
		if(btn_loginSinaweibo != null){
			btn_loginSinaweibo.setEnabled(true);//恢复可点击状态
		}
	}
	/**
	 * Only collects the OS release, pixel size, density and display size and writes them to the
	 * error log under the "IndexActivity--->" tag; nothing is returned or stored.
	 */
	private void getScreenPix(){ // 得到手机分辨率 
		String release = Build.VERSION.RELEASE;
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 

		String resolution = "当前手机分辨率为："+ Integer.toString(dm.widthPixels) + ":" + Integer.toString(dm.heightPixels);
		String density = "精度：" + dm.density;  
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();  
		Log.e("IndexActivity--->", "android os version = "+release+"--Display--->"+resolution +"----"+density+"----"+display.getWidth()+"X"+ display.getHeight());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * Inner class, so it can finish the enclosing activity; it ignores the intent's contents.
	 */
	class FinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LoginActivity.this.finish();
		}
	}
}
