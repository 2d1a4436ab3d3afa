/*
 * Loads the current user's profile and points total from the server, fills an editable form,
 * validates edits and posts the changed profile back. Each request goes through HttpJsonAgent with
 * an HttpListenerAdapter callback that parses the JSON reply and sends a Message to
 * showMsgHandler. In that message, what names the request and arg1 set to 1 marks success, and the
 * handler then updates the views. mInfo is shared state: getUserInfo stores the server's userInfo
 * object, the handler reads it into the form, and saveUserInfo writes the edits into it and sends
 * the whole object, so a save needs an earlier successful load. The birthday field opens a date
 * picker that writes yyyy-MM-dd text.
 */
package com.zalvono.finance.comp.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPersonInfoActivity extends BaseActivity {

    private static final String TAG = SettingPersonInfoActivity.class.getCanonicalName();

    /**
     * Message codes for showMsgHandler, one per request; arg1 is 1 on success and stays 0 on
     * failure.
     */
    private final int HANDLER_GET_INFO = 0;
    private final int HANDLER_SAVE_INFO = 1;
    private final int HANDLER_GET_SCORE = 2;

    private Button mBtnSave;
    private EditText mEtName;
    private EditText mEtArea;
    private EditText mEtBirthday;
    private EditText mEtEmail;
    private EditText mEtIdNumber;
    private TextView mTvScore;

    private RadioButton mRbMan;
    private RadioButton mRbWoman;
    //服务器返回的用户信息
    private JSONObject mInfo;

    /**
     * initViews runs before initEvents because the listeners are attached to its fields, and
     * initData runs last so that replies always find the views assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_person_info);
        initViews();
        initEvents();
        initData();
    }

    //获取用户信息
    public void getUserInfo(){
        // resultCode "0" means success; "-1" with a content key uses the server's own text; any
        // other code is looked up in ErrorMap.
        HttpListener listener = new HttpListenerAdapter(this) {
            public void parser(String content) throws IOException {
                super.parser(content);
                Log.i(TAG, "获取用户信息");
                // The message is obtained before parsing, so every outcome below sends the same
                // what code.
                final Message msg = showMsgHandler.obtainMessage(HANDLER_GET_INFO);
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    String resultCode = jsonObj.getString("resultCode");
                    if (!"0".equals(resultCode)) {//服务器端返回错误
                        String errorMsg;
                        if ("-1".equals(resultCode) && jsonObj.has("content")) {
                            errorMsg = jsonObj.getString("content");
                        } else {//已知错误
                            ErrorMap map = new ErrorMap();
                            errorMsg = map.get(resultCode);
                        }
                        Log.e(TAG, "获取用户信息失败:" + errorMsg);
                        msg.obj = errorMsg;
                        showMsgHandler.sendMessage(msg);
                    } else {//成功返回
                        // mInfo is set before the message is sent, so the handler can read it
                        // whenever arg1 is 1.
                        mInfo = jsonObj.getJSONObject("userInfo");
                        msg.arg1 = 1;
                        showMsgHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply leaves arg1 at 0, so the handler shows this fixed text as
                    // a failure.
                    msg.obj = "获取用户信息失败！";
                    showMsgHandler.sendMessage(msg);
                    Log.e(TAG, "获取用户信息失败:" + e.getMessage());
                }
            }

            ;

            public void onHttpError(int state, String msg) {
                super.onHttpError(state, msg);
                Log.e(TAG, "获取用户信息失败:" + msg);
                // obtainMessage with no code leaves what at 0, the value of HANDLER_GET_INFO, so
                // the handler treats this as a failed load and toasts the error text.
                Message message = showMsgHandler.obtainMessage();
                message.obj = msg;
                showMsgHandler.sendMessage(message);
            }

            ;
        };

        try {
            // The body is built from the login state, in the form {"userAccount":…,"phone":…}.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("userAccount", LoginConstant.userAccount);
            jsonObj.put("phone", LoginConstant.phone);

            String paramJson = jsonObj.toString();
            HttpJsonAgent httpAgent =
                    new HttpJsonAgent(listener, Constant.URL_GET_USER_INFO, "POST");
            Log.i(TAG, "clientGetUserInfo:http://203.0.113.10:8080/comp/comm/clientGetUserInfo.do");
            httpAgent.setParameters(paramJson);
            // The reply arrives later through the listener; this method returns at once.
            httpAgent.start();

        } catch (Exception e) {
            // A failure while building the request is only logged and no message is sent, so the
            // form stays empty and mInfo stays null.
            Log.e(TAG, "获取用户信息失败:" + e.getMessage());
        }
    }

    public void saveUserInfo() {
        // Uses the same resultCode rules as getUserInfo, but a success also carries text for a
        // normal toast.
        HttpListener listener = new HttpListenerAdapter(SettingPersonInfoActivity.this) {
            public void parser(String content) throws IOException {
                super.parser(content);
                Log.i(TAG, "修改用户信息:" + content);
                final Message msg = showMsgHandler.obtainMessage(HANDLER_SAVE_INFO);
                try {
                    JSONObject jsonObj = new JSONObject(content);

                    String resultCode = jsonObj.getString("resultCode");
                    if (!"0".equals(resultCode)) {//服务器端返回错误
                        String errorMsg;
                        if ("-1".equals(resultCode) && jsonObj.has("content")) {
                            errorMsg = jsonObj.getString("content");
                        } else {//已知错误
                            ErrorMap map = new ErrorMap();
                            errorMsg = map.get(resultCode);
                        }
                        Log.e(TAG, "修改用户信息失败:" + errorMsg);
                        msg.obj = errorMsg;

                    } else {//成功返回
                        msg.arg1 = 1;
                        msg.obj = "用户信息修改成功";
                    }
                    // A single send after both branches, so success and server errors reach the
                    // handler the same way.
                    showMsgHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // For a malformed reply, the parser's exception text becomes the failure
                    // toast.
                    msg.obj = e.getMessage();
                    showMsgHandler.sendMessage(msg);
                    Log.e(TAG, "修改用户信息失败:" + e.getMessage());
                }
            }

            ;

            public void onHttpError(int state, String msg) {
                super.onHttpError(state, msg);
                Log.e(TAG, "修改用户信息失败:" + msg);
                Message message = showMsgHandler.obtainMessage(HANDLER_SAVE_INFO);
                message.obj = msg;
                showMsgHandler.sendMessage(message);
            }

            ;
        };

        try {
            // With no loaded object there is nothing to merge edits into; the refetch lets a later
            // tap of save succeed.
            if (this.mInfo == null) {
                // 用户信息尚未取到（或没取到）：重新获取，这次不保存
                getUserInfo();
                ViewHelper.showFailureToast(this, "用户信息尚未获取，请稍后再试！");
                return;
            }
            String idNum = mEtIdNumber.getText().toString();
            String email = mEtEmail.getText().toString();
            String name = mEtName.getText().toString();
            String area = mEtArea.getText().toString();

            // Name and area are optional, but non-empty values must be 2 to 10 chars: "A" (1) is
            // rejected and "Alice" (5) is accepted; length counts UTF-16 chars.
            if(!TextUtils.isEmpty(name)&&(name.length()<2||name.length()>10)){
                ViewHelper.showFailureToast(this, "姓名必须为2~10个字符！");
                return;
            }

            if(!TextUtils.isEmpty(area)&&(area.length()<2||area.length()>10)){
                ViewHelper.showFailureToast(this, "地区必须为2~10个字符！");
                return;
            }

            // ID number and email are checked only when non-empty, and each check returns at once,
            // so only the first problem is reported.
            if (!TextUtils.isEmpty(idNum) && !Utils.isIDNumber(idNum)) {
                ViewHelper.showFailureToast(this, "身份证格式不正确！");
                return;
            }
            if (!TextUtils.isEmpty(email) && !Utils.isEmail(email)) {
                ViewHelper.showFailureToast(this, "邮箱格式不正确！");
                return;
            }
            // Edits are written into mInfo itself, so any other server fields are sent back
            // unchanged and cleared fields are sent as empty strings; the edits remain in mInfo
            // even if the save later fails.
            this.mInfo.put("partyName", name);
            this.mInfo.put("email", email);
            this.mInfo.put("parBirthday", mEtBirthday.getText().toString());
            this.mInfo.put("city", area);
            this.mInfo.put("certNumber", idNum);
            // "0" is sent whenever the man button is unchecked, including when neither button is
            // checked.
            this.mInfo.put("genderCode", mRbMan.isChecked() ? "1" : "0");

            String paramJson = mInfo.toString();
            HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_MODIFY_USER_INFO, "POST");
            Log.i(TAG, "MODIFY_USER_INFO:http://203.0.113.10:8080/comp/comm/clientUpdateUserInfo.do");
            httpAgent.setParameters(paramJson);
            httpAgent.start();

        } catch (Exception e) {
            // A JSON or text error here is only logged, with no toast.
            Log.e(TAG, "修改用户信息失败:" + e.getMessage());
        }
    }

    /**
     * Both requests are sent without waiting, so their replies may arrive in either order; each is
     * handled under its own what code.
     */
    private void initData(){
        getUserInfo();
        getUserScore();
    }

    //获取用户的积分
    private void getUserScore() {
        HttpListener listener = new HttpListenerAdapter(this) {
            @Override
            public void parser(String content) throws IOException {
                Log.i(TAG, "获取用户积分:"+content);
                final Message msg = showMsgHandler.obtainMessage(HANDLER_GET_SCORE);
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    String resultCode = jsonObj.getString("resultCode");
                    if (!"0".equals(resultCode)) {//服务器端返回错误
                        String errorMsg;
                        if ("-1".equals(resultCode) && jsonObj.has("content")) {
                            errorMsg = jsonObj.getString("content");
                        } else {
                            ErrorMap map = new ErrorMap();
                            errorMsg = map.get(resultCode);
                        }
                        Log.e(TAG, "获取用户积分:失败:" + errorMsg);
                        msg.obj = errorMsg;
                    } else {//成功返回
                        msg.arg1 = 1;
                        // Android's JSONObject.getString returns a numeric totalScore in string
                        // form, ready for the TextView.
                        msg.obj = jsonObj.getString("totalScore");
                    }
                    showMsgHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.obj = e.getMessage();
                    showMsgHandler.sendMessage(msg);
                    Log.e(TAG, "获取用户积分失败:" + e.getMessage());
                }
            }

            @Override
            public void onHttpError(int state, String msg) {
                Log.e(TAG, "获取用户积分失败:" + msg);
                final Message message = showMsgHandler.obtainMessage(HANDLER_GET_SCORE);
                message.obj = msg;
                showMsgHandler.sendMessage(message);
            }
        };

        try {
            // Sends the same account and phone pair as getUserInfo.
            JSONObject param = new JSONObject();
            param.put("phone", LoginConstant.phone);
            param.put("userAccount", LoginConstant.userAccount);
            String paramJson = param.toString();
            HttpJsonAgent httpAgent =
                    new HttpJsonAgent(listener, Constant.URL_GET_USER_SCORE, "POST");
            Log.i(TAG, "GET_USER_SCORE:http://203.0.113.10:8080/comp/comm/clientGetUserScore.do");
            httpAgent.setParameters(paramJson);
            httpAgent.start();
        } catch (Exception e) {
            Log.e(TAG, "获取用户积分失败:" + e.getMessage());
        }
    }

    /**
     * Assigns every form view that the handler and the save code read later.
     */
    private void initViews() {
        ViewHelper.initBackButton(this);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtArea = (EditText) findViewById(R.id.et_area);
        mEtBirthday = (EditText) findViewById(R.id.et_birthday);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtIdNumber = (EditText) findViewById(R.id.et_id_number);
        mTvScore = (TextView) findViewById(R.id.tv_score);

        mRbMan = (RadioButton) findViewById(R.id.rb_man);
        mRbWoman = (RadioButton) findViewById(R.id.rb_woman);
    }

    private void initEvents() {
        mBtnSave.setOnClickListener(onclickListener);
        // The year, month and day fields hold the picker's starting date and keep the last
        // computed values between touches.
        mEtBirthday.setOnTouchListener(new View.OnTouchListener() {
            private int year;
            private int monthOfYear;
            private int dayOfMonth;

            private DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Picker months are 0-based, hence the +1, and month and day are padded to two
                    // digits: year 1990, monthOfYear 2, day 5 gives "1990-03-05".
                    StringBuilder builder = new StringBuilder();
                    builder.append(year).append("-");
                    if (monthOfYear+1<10) {
                        builder.append("0");
                    }
                    builder.append(monthOfYear+1).append("-");
                    if (dayOfMonth<10) {
                        builder.append("0");
                    }
                    builder.append(dayOfMonth);
                    mEtBirthday.setText(builder.toString());
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the picker, so one tap opens one dialog rather than one
                // per move or up event.
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    String dateStr =  mEtBirthday.getText().toString();

                    // 空白，或不是“年-月-日”数字的文本（如带时间的日期），从今天选起
                    if (!dateStr.matches("\\d{1,4}-\\d{1,2}-\\d{1,2}")) {
                        Calendar calendar = Calendar.getInstance();
                        year = calendar.get(Calendar.YEAR);
                        monthOfYear = calendar.get(Calendar.MONTH);
                        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        // The regex above guarantees three numeric parts, so "1990-3-5" gives
                        // 1990, 2 (after the -1 below) and 5.
                        String[] arr = dateStr.split("[-]");
                        if (arr.length==3) {
                            year = Integer.parseInt(arr[0]);
                            // 文本中的月份从1开始，对话框的月份从0开始
                            monthOfYear = Integer.parseInt(arr[1]) - 1;
                            dayOfMonth = Integer.parseInt(arr[2]);
                        }
                    }
                    // The dialog starts at the computed date, and callBack writes the chosen date
                    // back into the field.
                    DatePickerDialog dialog = new DatePickerDialog(SettingPersonInfoActivity.this,
                            callBack,
                            year,
                            monthOfYear,
                            dayOfMonth);

                    dialog.show();


                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it as
                // well.
                return false;
            }
        });
    }

    private Handler showMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // getString throws on a missing key, so if "city" were absent, the catch would
                // skip the gender and ID number fields that follow it.
                case HANDLER_GET_INFO: {
                    if (msg.arg1 == 1) {
                        try {
                            mEtName.setText(mInfo.getString("partyName"));
                            mEtEmail.setText(mInfo.getString("email"));
                            mEtBirthday.setText(mInfo.getString("parBirthday"));
                            mEtArea.setText(mInfo.getString("city"));

                            final String gendeCode = mInfo.getString("genderCode");
                            // Any genderCode other than "1", including an empty one, checks the
                            // woman button.
                            if ("1".equals(gendeCode)) {
                                mRbMan.setChecked(true);
                            } else {
                                mRbWoman.setChecked(true);
                            }
                            mEtIdNumber.setText(mInfo.getString("certNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage());
                        }
                    } else {
                        // On failure, msg.obj carries the text chosen by the listener.
                        final String msgStr = (String) msg.obj;
                        ViewHelper.showFailureToast(SettingPersonInfoActivity.this, msgStr);
                    }
                    break;
                }
                case HANDLER_SAVE_INFO: {
                    final String msgStr = (String) msg.obj;
					// arg1 chooses between a normal toast for success and a failure toast for any
					// error.
					if (msg.arg1 == 1) {
						ViewHelper.showToast(SettingPersonInfoActivity.this, msgStr);
					} else {
						ViewHelper.showFailureToast(SettingPersonInfoActivity.this, msgStr);
					}
                    break;
                }
                case HANDLER_GET_SCORE: {
                    String score = (String) msg.obj;
                    // Any failure shows "0" in place of a score, and the error text in msg.obj is
                    // not displayed.
                    String scoreText = "0";
                    if (msg.arg1 == 1) {
                        scoreText = score;
                    }
                    mTvScore.setText(scoreText);
                    break;
                }
            }
        }
    };

    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The save button is the only view using this listener; saveUserInfo performs its
                // own validation before sending.
                case R.id.btn_save:
                    saveUserInfo();
                    break;
            }
        }
    };

}
