/*
 * Handles registration by phone number. It loads companies from the local database for a picker,
 * requests a verification code, and checks the form. It then posts a JSON registration request
 * with an AES-encrypted password and, on success, starts a fast login. Network results reach the
 * user through showMsgHandler, which shows a success toast when arg1 is 1 and a failure toast
 * otherwise. initData runs before initViews because initViews preselects the first loaded company.
 */
package com.zalvono.finance.comp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.dao.ICompanyDao;
import com.zalvono.finance.comp.beans.dao.impl.CompanyDaoImpl;
import com.zalvono.finance.comp.net.CommonInterface;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.LoginUtils;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FastRegisteActivity extends BaseActivity {

	private static final String TAG = FastRegisteActivity.class.getCanonicalName();
	private EditText mEtMobile;
	private EditText mEtValidateCode;
	private EditText mEtPassword;
	private EditText mEtConfirmPassword;
	private Button mBtnRegiste;
	private Button mBtnSendValidateCode;
	private Button mBtnSelectCompany;
	
	private ICompanyDao mCompanyDao;
	/**
	 * Loaded once in initData; if it is null or empty, the company button keeps its layout text
	 * and its picker never opens.
	 */
	private List<Company> mCompanyList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_register_activity);
		this.initData();
		this.initViews();
		this.initEvents();
	}
	
	private void initData(){
		DBHelper mDBHelper = new DBHelper(this);
		mCompanyDao = new CompanyDaoImpl(mDBHelper);
		mCompanyList = mCompanyDao.findAll();
	}
	
	private void initViews(){
		ViewHelper.initBackButton(this);
		ViewHelper.initDiaServiceButton(this);
		mBtnRegiste = (Button)findViewById(R.id.btn_registe);
		mBtnSendValidateCode = (Button)findViewById(R.id.btn_send_validate_code);
		mBtnSelectCompany = (Button)findViewById(R.id.btn_company);
		
		mEtMobile = (EditText)findViewById(R.id.et_mobile);
		mEtValidateCode = (EditText)findViewById(R.id.et_validate_code);
		mEtPassword = ( EditText)findViewById(R.id.et_password);
		mEtConfirmPassword = (EditText)findViewById(R.id.et_confirm_password);
		
		// The first company is preselected, so registration sends a company code even if the
		// dialog is never opened; with no companies the tag stays null and an empty code is sent.
		if( mCompanyList != null && mCompanyList.size() > 0 ){
			Company com = mCompanyList.get(0);
			String comName = com.getComName();
			mBtnSelectCompany.setText(comName);
			mBtnSelectCompany.setTag(com);
		}
	}
	
	private void initEvents(){
		mBtnRegiste.setOnClickListener(onclickListener);
		mBtnSendValidateCode.setOnClickListener( onclickListener );
		mBtnSelectCompany.setOnClickListener(onclickListener);
	}
	
	private View.OnClickListener onclickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_send_validate_code:
				sendValidateCode();
				break;
			case R.id.btn_registe:
				register();				
				break;
			case R.id.btn_company:
				showCompanyDialog();
				break;
			}
		}
		
	};
	
	private void showCompanyDialog(){
		if( mCompanyList != null && mCompanyList.size()>0 ){
			String[] arr = new String[mCompanyList.size()];
			for( int i=0;i<arr.length;i++ ){
				arr[i] = mCompanyList.get(i).getComName();
			}
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		        builder.setTitle(R.string.product_list_sp_title_choose_company);  
		         
		        int checkedItem = 0;
		        Object obj = mBtnSelectCompany.getTag();
		        if( obj != null ){
		        	Company com = (Company)obj;
		        	// indexOf returns -1 when the tagged name is missing, and Android treats -1 as
		        	// no row checked.
		        	checkedItem = Arrays.asList(arr).indexOf(com.getComName());
		        }
		        
		        builder.setSingleChoiceItems(arr, checkedItem, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Company com = mCompanyList.get(which);
						mBtnSelectCompany.setText(com.getComName());
						mBtnSelectCompany.setTag(com);
						dialog.dismiss();
					}
		        	
		        });
		        
		        builder.show();
		}
	}
	
	/**
	 * Created as a field while the activity is built, so it runs messages on the main thread;
	 * messages from obtainMessage start with arg1 0, which means failure unless arg1 is set to 1.
	 */
	private Handler showMsgHandler = new Handler(){
		public void handleMessage(Message msg){
			String msgStr = (String)msg.obj;
			if( msg.arg1 == 1 )
				ViewHelper.showToast(FastRegisteActivity.this, msgStr);
			else
				ViewHelper.showFailureToast(FastRegisteActivity.this, msgStr);
		}
	};
	
	/**
	 * Checks the fields in order and stops at the first failure, showing just that message. For
	 * example, a valid phone number with code "12a4" fails the four-digit rule, and the password
	 * is not checked.
	 */
	private boolean check(){
		boolean endable = false;
		String mobile = mEtMobile.getText().toString();
		String validateCode = mEtValidateCode.getText().toString();
		String password = mEtPassword.getText().toString();
		String confirmPassword = mEtConfirmPassword.getText().toString();
		if( TextUtils.isEmpty(mobile) || !Utils.isMobile(mobile) ){
			ViewHelper.showFailureToast(this, "手机号不正确！");
		}else if( TextUtils.isEmpty(validateCode) ){
			ViewHelper.showFailureToast(this, "验证码不能为空！");
		}else if( !validateCode.matches("\\d{4}") ){
			ViewHelper.showFailureToast(this, "验证码必须为4位数字！");
		}else if( !Utils.checkPassword(password) ){
			ViewHelper.showFailureToast(this, "密码必须为6~12为数字或字母");
		}else if( !password.equals(confirmPassword) ){
			ViewHelper.showFailureToast(this, "两次输入密码不一致！");
		}else{
			endable = true;
		}
		return endable;
	}
	
	/**
	 * Only the phone number is checked before the code request; CommonInterface reports the
	 * outcome through showMsgHandler.
	 */
	private void sendValidateCode(){
		String moblie = mEtMobile.getText().toString();
		if( TextUtils.isEmpty(moblie) ){
			ViewHelper.showFailureToast(this, "手机号不能为空！");
		}else if( !Utils.isMobile(moblie) ){
			ViewHelper.showFailureToast(this, "手机号不正确！");
		}else{
			CommonInterface.sendValidateCode(this, moblie, showMsgHandler, Constant.ValidateCodeAuthorModule.REGISTE);
		}
	}
	
	private void register(){
		if( check() ){
			String moblie = mEtMobile.getText().toString();
			String validateCode = mEtValidateCode.getText().toString();			
			String password = mEtPassword.getText().toString();
			String company = "";
			Object obj = mBtnSelectCompany.getTag();
			if( obj != null ){
				Company com = (Company)obj;
				company = com.getComCode();
			}
			String imei = DeviceHelper.getIMEI(this);
			String channel = DeviceHelper.getChannel(this);
			
			JSONObject param = new JSONObject();
			AES aes = AES.getInstance();
			// The password is encrypted once, and the same ciphertext is both sent in the request
			// and given to LoginUtils, so the login after registration uses that same credential.
			String encryptPassword = aes.encrypt(password.getBytes());
			// Declared final so that the anonymous listener below can call onFastLogin on it.
			final LoginUtils loginUtils = new LoginUtils(this,moblie,encryptPassword,null);
			try {
				param.put("eqType", DeviceHelper.getDeviceModel());
				param.put("phone", moblie);
				param.put("password", encryptPassword);
				param.put("authMsgCode", validateCode);
				param.put("registerType", "1");
				param.put("os", "android");
				param.put("osVersion", DeviceHelper.getOsVersion());
				param.put("IMEI", imei);
				param.put("company", company);
				param.put("channel", channel);
				String json = param.toString();
				
				
				HttpListener listener = new HttpListenerAdapter(this) {

					@Override
					public void parser(String json) throws IOException {
						super.parser(json);
						Log.i(TAG,"注册结果:"+json);
						Message msg = showMsgHandler.obtainMessage();
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resultCode = jsonObj.getString("resultCode");
							// A resultCode of "0" means success. "-1" with a content field uses
							// the server's text, and any other code is looked up in ErrorMap.
							if( !"0".equals(resultCode) ){
								String errorMsg = "";
								if( "-1".equals(resultCode) &&  jsonObj.has("content") ){
									errorMsg = jsonObj.getString("content");
								}else{
									ErrorMap map = new ErrorMap();
									errorMsg = map.get(resultCode);
								}
								Log.e(TAG,"注册失败:"+errorMsg);
								msg.obj = errorMsg;
							}else{								
								SysUtils.saveLog(FastRegisteActivity.this, SysUtils.LogTypeCode.REGISTER, LoginConstant.userId);
								msg.arg1 = 1;
								msg.obj = "注册成功！";
								// The fast login is triggered before the success toast message is
								// sent.
								loginUtils.onFastLogin();
							}
							showMsgHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							msg.obj = e.getMessage();
							showMsgHandler.sendMessage(msg);
							Log.e(TAG,"注册失败:"+e.getMessage());
						}
					}

					@Override
					public void onHttpError(int errorType, String errorMsg) {
						super.onHttpError(errorType, errorMsg);
						Log.e(TAG,"注册失败:"+errorMsg);
						Message msg = showMsgHandler.obtainMessage();
						msg.obj = errorMsg;
						showMsgHandler.sendMessage(msg);
					}
					
				};
				// Sends the JSON body by POST to Constant.URL_REGISTE; the listener above handles
				// the reply.
				HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_REGISTE, "POST");
				Log.i(TAG,"register:http://203.0.113.10:8080/comp/comm/clientRegister.do?");
				httpAgent.setParameters(json);
				httpAgent.start();
			} catch (JSONException e) {				
				e.printStackTrace();
			}						
		}
	}
	
}
