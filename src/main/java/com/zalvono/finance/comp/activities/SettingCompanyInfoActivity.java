/*
 * Shows and edits the user's company, exhibition number, qualification number and work start date.
 * On creation it reads the local company list through the DAO and posts a user-info request; the
 * reply's userInfo object is kept in mInfo and handed to showMsgHandler, which fills the fields.
 * Tapping the company field opens a single-choice dialog over the local list and stores the chosen
 * Company as that field's tag, and tapping the date field opens a date picker. Saving validates
 * both numbers, writes the edited values into mInfo and posts the whole object, so it depends on a
 * load having succeeded first.
 */
package com.zalvono.finance.comp.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.dao.ICompanyDao;
import com.zalvono.finance.comp.beans.dao.impl.CompanyDaoImpl;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置---》基本信息
 */
public class SettingCompanyInfoActivity extends BaseActivity {

	private static final String TAG = SettingCompanyInfoActivity.class
			.getCanonicalName();

	/**
	 * Passed as Message.what so showMsgHandler can tell a load result from a save result; in both
	 * cases arg1 == 1 marks success.
	 */
	private final int HANDLER_GET_INFO = 0;
	private final int HANDLER_SAVE_INFO = 1;

	private EditText mEtCompanyName;
	private EditText mEtExhibitionNum;
	private EditText mEtQulificationNum;
	private EditText mEtWorkDate;

	private Button mBtnSave;

	/**
	 * The userInfo object from the load reply. Saving edits it in place and sends all of it, so
	 * keys this screen does not edit go back to the server unchanged.
	 */
	private JSONObject mInfo;

	private ICompanyDao mCompanyDao;
	/**
	 * Local companies in DAO order; the dialog's item index maps straight back into this list.
	 */
	private List<Company> mCompanyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_company_info);

		// Views must be found before listeners are attached and before any reply can fill them.
		initViews();
		initEvents();
		initData();

	}

	/**
	 * Builds the DAO and reads the company list synchronously before posting the user-info
	 * request, so the list is ready before the company field can be tapped.
	 */
	private void initData() {
		DBHelper dbHelper = new DBHelper(this);
		this.mCompanyDao = new CompanyDaoImpl(dbHelper);
		getCompany();
		getUserInfo();
	}

	private void getCompany() {
		mCompanyList = mCompanyDao.findAll();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mEtCompanyName = (EditText) findViewById(R.id.et_com_name);
		mEtExhibitionNum = (EditText) findViewById(R.id.et_exhibition_num);
		mEtQulificationNum = (EditText) findViewById(R.id.et_qualification_num);
		mEtWorkDate = (EditText) findViewById(R.id.et_work_date);

	}

	private void initEvents() {
		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_save:
					saveUserInfo();
					break;
				}

			}
		});

		mEtCompanyName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Names are copied in list order so the dialog index `which` also indexes
					// mCompanyList.
					final String[] arr = new String[mCompanyList.size()];
					for (int i = 0; i < arr.length; i++) {

						Company company = mCompanyList.get(i);
						arr[i] = company.getComName();
					}
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							SettingCompanyInfoActivity.this);
					dialog.setTitle("选择公司");
					String companyName = mEtCompanyName.getText().toString();
					// the company names are not sorted, so search linearly
					int checkedItem = Arrays.asList(arr).indexOf(companyName);
					// When the field text is not in the list, for example an empty field, the
					// first item is preselected.
					if(checkedItem < 0){
						checkedItem = 0;
					}
					dialog.setSingleChoiceItems(arr,checkedItem,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mEtCompanyName.setText(arr[which]);
									Company com = mCompanyList.get(which);
									// saveUserInfo reads the company code from this tag, not from
									// the text, so a name alone is never enough to save.
									mEtCompanyName.setTag(com);

									dialog.dismiss();

								}
							});
					dialog.show();
				}

				// Returning false leaves the touch unconsumed, so the EditText still handles it as
				// usual.
				return false;
			}
		});

		mEtWorkDate.setOnTouchListener(new View.OnTouchListener() {
			// Picker start values; they persist between touches and are overwritten on every
			// ACTION_DOWN.
			int year, monthOfYear, dayOfMonth;
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Formats the date as year-MM-dd with zero padding; the picker's month is
					// 0-based, so monthOfYear 2 and dayOfMonth 5 give "<year>-03-05".
					StringBuilder builder = new StringBuilder();
					builder.append(year).append("-");
					if (monthOfYear + 1 < 10) {
						builder.append("0");
					}
					builder.append((monthOfYear + 1)).append("-");
					if (dayOfMonth < 10) {
						builder.append("0");
					}
					builder.append(dayOfMonth);

					mEtWorkDate.setText(builder.toString());
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					String dateStr = mEtWorkDate.getText().toString();
					// empty text, or text that is not a numeric year-month-day (such as a date
					// with a time), starts the picker at today
					if (!dateStr.matches("\\d{1,4}-\\d{1,2}-\\d{1,2}")) {
						Calendar calendar = Calendar.getInstance();
						year = calendar.get(Calendar.YEAR);
						monthOfYear = calendar.get(Calendar.MONTH);
						dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
					} else {

						// The regex already guarantees exactly three numeric parts, so the length
						// check always passes and parseInt cannot fail here.
						String[] arr = dateStr.split("[-]");
						if (arr.length == 3) {
							year = Integer.parseInt(arr[0]);
							// the text holds a 1-based month, the picker expects 0-based
							monthOfYear = Integer.parseInt(arr[1]) - 1;
							dayOfMonth = Integer.parseInt(arr[2]);
						}

					}
					// The same callBack writes the chosen date back into mEtWorkDate.
					DatePickerDialog dialog = new DatePickerDialog(
							SettingCompanyInfoActivity.this, callBack, year,
							monthOfYear, dayOfMonth);
					dialog.show();
				}

				return false;
			}
		});
	}

	/**
	 * Posts the logged-in account and phone; the listener reports the outcome through
	 * showMsgHandler under HANDLER_GET_INFO, and the handler does all the view updates.
	 */
	public void getUserInfo() {
		HttpListener listener = new HttpListenerAdapter(
				SettingCompanyInfoActivity.this) {
			@Override
			public void parser(String content) throws IOException {
				super.parser(content);
				Log.i(TAG, "获取用户信息:" + content);
				Message msg = showMsgHandler.obtainMessage(HANDLER_GET_INFO);
				try {
					JSONObject jsonObj = new JSONObject(content);
					String resultCode = jsonObj.getString("resultCode");
					// "0" is success; "-1" with a content key uses the server's own text, and any
					// other code is looked up in ErrorMap.
					if (!"0".equals(resultCode)) {
						String errorMsg = null;
						if ("-1".equals(resultCode)
								&& jsonObj.has("content")) {
							errorMsg = jsonObj.getString("content");
						} else {
							ErrorMap map = new ErrorMap();
							errorMsg = map.get(resultCode);
						}
						Log.e(TAG, "获取用户信息失败:" + errorMsg);
						msg.obj = errorMsg;
						showMsgHandler.sendMessage(msg);
					} else {

						// mInfo is set before the message is sent so the handler can read it.
						mInfo = jsonObj.getJSONObject("userInfo");
						msg.arg1 = 1;
						showMsgHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
					showMsgHandler.sendMessage(msg);
					Log.e(TAG, "获取用户信息失败:" + e.getMessage());
				}
			}

			@Override
			public void onHttpError(int state, String msg) {
				super.onHttpError(state, msg);
				Log.e(TAG, "获取用户信息失败:" + msg);
				// obtainMessage() with no argument leaves what at 0, which equals
				// HANDLER_GET_INFO, so network errors are shown as a load failure with arg1 0.
				Message message = showMsgHandler.obtainMessage();
				message.obj = msg;
				showMsgHandler.sendMessage(message);
			}

		};

		// A failure while building or starting the request is only logged; the user sees no toast.
		try {

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("userAccount", LoginConstant.userAccount);
			jsonObj.put("phone", LoginConstant.phone);
			String paramJson = jsonObj.toString();
			HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
					Constant.URL_GET_USER_INFO, "POST");

			Log.i(TAG,
					"clientGetUserInfo:http://203.0.113.10:8080/comp/comm/clientGetUserInfo.do?inputData="
							+ paramJson);
			httpAgent.setParameters(paramJson);
			httpAgent.start();
		} catch (Exception e) {
			Log.e(TAG, "获取用户信息失败:" + e.getMessage());
		}
	}

	public void saveUserInfo() {
		// The tag is set either by a successful load or by the dialog, and stays null until one of
		// them has run.
		final Company com = (Company) mEtCompanyName.getTag();
		if (com == null) {
			ViewHelper.showFailureToast(SettingCompanyInfoActivity.this, "请选择公司！");
			return;
		}

		final String companyCode = com.getComCode();

		String qualificationNo = mEtQulificationNum.getText().toString();
		String exhibitionNum = mEtExhibitionNum.getText().toString();
		// Qualification number may be empty; otherwise it must be exactly 20 digits, e.g. 19
		// digits is refused.
		String regex = "\\d{20}";
		if (!TextUtils.isEmpty(qualificationNo)
				&& !qualificationNo.matches(regex)) {

			ViewHelper.showFailureToast(SettingCompanyInfoActivity.this,
					"资格证号必须为20位数字！");
			return;
		}

		// Exhibition number may be empty; otherwise it must be exactly 20 ASCII letters or digits.
		regex = "[0-9a-zA-Z]{20}";
		if (!TextUtils.isEmpty(exhibitionNum) && !exhibitionNum.matches(regex)) {

			ViewHelper.showFailureToast(SettingCompanyInfoActivity.this,
					"展业证号必须为20位数字或字母！");
			return;
		}

		// Reports the save outcome under HANDLER_SAVE_INFO; arg1 1 with a success text, otherwise
		// an error text.
		HttpListener listener = new HttpListenerAdapter(
				SettingCompanyInfoActivity.this) {
			@Override
			public void parser(String content) throws IOException {
				super.parser(content);
				Log.i(TAG, "公司信息修改:" + content);
				Message msg = showMsgHandler.obtainMessage(HANDLER_SAVE_INFO);
				try {
					JSONObject jsonObj = new JSONObject(content);
					String resultCode = jsonObj.getString("resultCode");
					if (!"0".equals(resultCode)) {
						String errorMsg = null;
						if ("-1".equals(resultCode)
								&& jsonObj.has("content")) {
							errorMsg = jsonObj.getString("content");
						} else {

							ErrorMap map = new ErrorMap();
							errorMsg = map.get(resultCode);
						}
						Log.e(TAG, "公司信息修改失败:" + errorMsg);

						msg.obj = errorMsg;
					} else {
						// companyCode was captured before the request, so the global is set to the
						// company that was actually sent.
						LoginConstant.companyCode = companyCode;
						msg.arg1 = 1;
						msg.obj = "公司信息修改成功";
					}
					// One send covers both the error and the success branch.
					showMsgHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
					showMsgHandler.sendMessage(msg);
					Log.e(TAG, "公司信息修改失败:" + e.getMessage());
				}

			}

			@Override
			public void onHttpError(int state, String msg) {
				super.onHttpError(state, msg);
				// Network errors keep arg1 at 0, so the handler shows them as a failure toast.
				Message message = showMsgHandler.obtainMessage(HANDLER_SAVE_INFO);
				message.obj = msg;
				showMsgHandler.sendMessage(message);
			}

		};

		try {

			// If no load has succeeded, mInfo is null, the put throws, and the catch below shows
			// the failure toast.
			mInfo.put("startWorkDate", mEtWorkDate.getText().toString());
			mInfo.put("qualificationNo", qualificationNo);
			mInfo.put("workNo", exhibitionNum);
			mInfo.put("company", companyCode);
			String paramJson = mInfo.toString();
			HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
					Constant.URL_MODIFY_USER_INFO, "POST");

			Log.i(TAG,
					"MODIFY_USER_INFO:http://203.0.113.10:8080/comp/comm/clientUpdateUserInfo.do?inputData="
							+ paramJson);
			httpAgent.setParameters(paramJson);
			httpAgent.start();
		} catch (Exception e) {
			Log.e(TAG, "公司信息修改失败:" + e.getMessage());
			ViewHelper.showFailureToast(SettingCompanyInfoActivity.this, "公司信息修改失败！");
		}
	}

	/**
	 * Created during construction with no Looper argument, so it handles messages on the
	 * activity's thread, where the views may be touched.
	 */
	private Handler showMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_GET_INFO:

				if (msg.arg1 == 1) {

					try {
						// getString throws on any missing key; the fields after that key stay
						// unset and the error is only logged. The Company is built from the reply
						// so a save can go ahead without using the dialog.
						String comName = mInfo.getString("companyName");

						Company com = new Company();
						com.setComName(comName);
						com.setComCode(mInfo.getString("company"));
						mEtCompanyName.setTag(com);
						mEtCompanyName.setText(comName);
						mEtExhibitionNum.setText(mInfo.getString(
								"workNo"));
						mEtQulificationNum.setText(mInfo.getString(
								"qualificationNo"));
						mEtWorkDate.setText(mInfo.getString("startWorkDate"));
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.getMessage());
					}
				} else {
					// Load failures show msg.obj, which is either the server's or ErrorMap's text
					// or the exception message.
					ViewHelper.showFailureToast(SettingCompanyInfoActivity.this, (String) msg.obj);
				}

				break;

			case HANDLER_SAVE_INFO:
				String msgStr = (String) msg.obj;
				if (msg.arg1 == 1) {

					ViewHelper.showToast(SettingCompanyInfoActivity.this,
							msgStr);
				} else {
					ViewHelper.showFailureToast(
							SettingCompanyInfoActivity.this, msgStr);
				}
				break;

			}

		};
	};
}
