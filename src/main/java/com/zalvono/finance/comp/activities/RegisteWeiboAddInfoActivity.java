/*
 * Collects the phone number, SMS validation code and company needed to finish a registration that
 * began with a Sina Weibo login, then posts them with the Weibo uid and access token to the
 * registration URL. onCreate loads the companies from the local database and preselects the first
 * one, then wires three buttons to one click listener. Network results reach the user through
 * showMsgHandler, which shows a message's obj string as a toast. On success the activity finishes
 * and starts the Weibo login; on failure the locally stored Weibo token is cleared.
 */
package com.zalvono.finance.comp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.LoginUtils;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.comp.weibo.WeiboUtils;
import com.weibo.net.Weibo;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>新浪微博用户注册
 * <p>第三方登录时,必须补充用户基本信息(如:手机号码,所掌管的公司名等...)
 */
public class RegisteWeiboAddInfoActivity extends BaseActivity {
	private static final String TAG = RegisteWeiboAddInfoActivity.class
			.getCanonicalName();

	private Button mBtnRegiste;

	private Button mBtnSelectCompany;

	private Button mBtnSendValidateCode;

	private EditText mEtMobile;

	private EditText mEtValidateCode;

	/**
	 * 公司列表
	 */
	private List<Company> mCompanyList;
	/**
	 * 公司DAO
	 */
	private ICompanyDao mCompanyDao;

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so register()
	 * callbacks and CommonInterface can show toasts by sending messages here. msg.obj must be a
	 * String, or the cast fails.
	 */
	private Handler showMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String msgStr = (String) msg.obj;

			ViewHelper.showToast(RegisteWeiboAddInfoActivity.this, msgStr);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registe_weibo_add_info);

		initData();

		initViews();

		initEvents();
	}

	/**
	 * Must run before initViews, because initViews reads mCompanyList to preselect a company.
	 */
	private void initData() {
		DBHelper dbHelper = new DBHelper(this);
		mCompanyDao = new CompanyDaoImpl(dbHelper);
		mCompanyList = mCompanyDao.findAll();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mBtnRegiste = (Button) findViewById(R.id.btn_registe);
		mBtnSendValidateCode = (Button) findViewById(R.id.btn_send_validate_code);
		mBtnSelectCompany = (Button) findViewById(R.id.btn_company);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
		mEtValidateCode = (EditText) findViewById(R.id.et_validate_code);

		// The chosen Company is kept as the button's tag, and showCompanyDialog and register read
		// it back. With a null or empty list the tag stays null, and register then sends an empty
		// company code.
		if (mCompanyList != null && mCompanyList.size() > 0) {
			Company company = mCompanyList.get(0);
			String comName = company.getComName();
			mBtnSelectCompany.setText(comName);
			mBtnSelectCompany.setTag(company);
		}

	}

	private void initEvents() {
		mBtnRegiste.setOnClickListener(onclickListener);
		mBtnSendValidateCode.setOnClickListener(onclickListener);
		mBtnSelectCompany.setOnClickListener(onclickListener);
	}

	/**
	 * One listener serves all three buttons and dispatches by view id.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_send_validate_code:// 获取验证码

				sendValidateCode();

				break;

			case R.id.btn_company:// 选择公司
				showCompanyDialog();
				break;
			case R.id.btn_registe:// 点击注册
				register();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 点击所掌管的公司名时,弹出公司列表
	 */
	private void showCompanyDialog() {
		// With no companies the click does nothing, and no dialog is shown.
		if (mCompanyList != null && mCompanyList.size() > 0) {
			String[] arr = new String[mCompanyList.size()];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = mCompanyList.get(i).getComName();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.product_list_sp_title_choose_company);

			// 默认选择
			Object obj = mBtnSelectCompany.getTag();
			// If the tagged Company is not found by indexOf (which uses Company.equals),
			// checkedItem becomes -1, and the dialog opens with no row checked.
			int checkedItem = 0;
			if (obj != null) {
				Company c = (Company) obj;
				checkedItem = mCompanyList.indexOf(c);
			}

			// 点击后,更新所选公司
			builder.setSingleChoiceItems(arr, checkedItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes arr, which was filled in mCompanyList order. For
							// example, row 2 maps straight back to mCompanyList.get(2).
							Company company = mCompanyList.get(which);
							mBtnSelectCompany.setText(company.getComName());
							mBtnSelectCompany.setTag(company);
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}

	/**
	 * Only emptiness is checked, not format. The code is tested first, so when both fields are
	 * empty the toast names the validation code.
	 */
	private boolean check() {
		String moblie = mEtMobile.getText().toString();
		String validateCode = mEtValidateCode.getText().toString();

		if (TextUtils.isEmpty(validateCode)) {
			ViewHelper.showToast(RegisteWeiboAddInfoActivity.this, "验证码不能为空");
			return false;
		}
		if (TextUtils.isEmpty(moblie)) {
			ViewHelper.showToast(RegisteWeiboAddInfoActivity.this, "手机号不能为空");
			return false;
		}
		return true;
	}

	/**
	 * 获取验证码
	 */
	private void sendValidateCode() {
		// CommonInterface performs the request for the REGISTE module and reports its outcome
		// through showMsgHandler.
		String moblie = mEtMobile.getText().toString();

		if (TextUtils.isEmpty(moblie)) {
			ViewHelper.showToast(RegisteWeiboAddInfoActivity.this, "手机号不能为空");
		} else {
			CommonInterface.sendValidateCode(this, moblie, showMsgHandler, Constant.ValidateCodeAuthorModule.REGISTE);
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		if (check()) {
			LoginUtils loginUtils = new LoginUtils(this);
			String moblie = mEtMobile.getText().toString();
			String validateCode = mEtValidateCode.getText().toString();

			// Stays empty when no company tag was set, and the server receives "company":"".
			String companyCode = "";

			Object obj = mBtnSelectCompany.getTag();
			if (obj != null) {
				Company c = (Company) obj;
				companyCode = c.getComCode();
			}

			String imei = DeviceHelper.getIMEI(this);
			String channel = DeviceHelper.getChannel(this);

			JSONObject param = new JSONObject();
			try {
				param.put("eqType", DeviceHelper.getDeviceModel());
				param.put("phone", moblie);
				param.put("authMsgCode", validateCode);
				param.put("registerType", "2");// 1普通注册,2是新浪微博注册
				param.put("os", "android");
				param.put("osVersion", DeviceHelper.getOsVersion());
				param.put("IMEI", imei);
				param.put("company", companyCode);

				// The uid and token come from the shared Weibo instance, so this screen assumes a
				// Weibo authorization has already filled it.
				Weibo instance = Weibo.getInstance();

				param.put("uId", instance.getUid());
				param.put("token", instance.getAccessToken().getToken());
				param.put("channel", channel);

				String json = param.toString();

				HttpListener listener = new HttpListenerAdapter(this) {

					// A resultCode of "0" means success. For {"resultCode":"-1","content":"X"} the
					// toast shows X. For any other non-zero code, such as "5", the text comes from
					// ErrorMap.get("5").
					@Override
					public void parser(final String content) throws IOException {
						super.parser(content);
						Log.i(TAG, "注册结果:" + content);
						Message msg = showMsgHandler.obtainMessage();
						try {
							JSONObject jsonObj = new JSONObject(content);
							String resultCode = jsonObj.getString("resultCode");
							if (!"0".equals(resultCode)) {
								String errorMsg = null;

								if ("-1".equals(resultCode) && jsonObj.has("content")) {
									errorMsg = jsonObj.getString("content");
								} else {
									ErrorMap map = new ErrorMap();
									errorMsg = map.get(resultCode);
								}
								Log.e(TAG, "注册失败:" + errorMsg);
								msg.obj = errorMsg;

								// 失败后,清空本地token
								SharedPreferences sp = RegisteWeiboAddInfoActivity.this
										.getSharedPreferences(
												SinaWeiboLoginActivity2.SP_SINAWEIBO,
												MODE_PRIVATE);
								// Overwrites the stored Weibo token with empty strings and a zero
								// expiry.
								WeiboUtils.updateLocalToken(sp, "", "", 0L);

							} else {
								// The activity finishes before onSinaLogin runs, using the
								// loginUtils created before the request. The success toast is sent
								// afterwards through the handler.
								SysUtils.saveLog(RegisteWeiboAddInfoActivity.this, SysUtils.LogTypeCode.REGISTER, LoginConstant.userId);

								msg.obj = "注册成功！";

								RegisteWeiboAddInfoActivity.this.finish();

								// 注册成功后执行登录
								loginUtils.onSinaLogin();
							}

							showMsgHandler.sendMessage(msg);

						} catch (JSONException e) {
							// Malformed JSON or a missing resultCode ends up here, and the
							// exception text is shown as the toast.
							e.printStackTrace();
							msg.obj = e.getMessage();
							showMsgHandler.sendMessage(msg);
							Log.e(TAG, "注册失败:" + e.getMessage());
						}

					}

					// Transport failures show the message from HttpJsonAgent as-is. The local
					// token is not cleared on this path.
					@Override
					public void onHttpError(int state, String msg) {
						super.onHttpError(state, msg);
						Log.e(TAG, "注册失败:" + msg);
						Message message = showMsgHandler.obtainMessage();
						message.obj = msg;
						showMsgHandler.sendMessage(message);
					}
				};

				// The JSON string becomes the POST body through setParameters, and start() sends
				// it. Results come back only through the listener above.
				HttpJsonAgent httpAgent = new HttpJsonAgent(
						listener,
						Constant.URL_REGISTE,
						"POST");

				// 请求参数含有token,不写入日志
				Log.i(TAG,
						"register:"
								+ "http://203.0.113.10:8080/comp/comm/clientRegister.do?");

				httpAgent.setParameters(json);

				httpAgent.start();
			} catch (JSONException e) {
				// If building the JSON fails, no request is sent and the user sees no message.
				e.printStackTrace();
			}

		}
	}
}
