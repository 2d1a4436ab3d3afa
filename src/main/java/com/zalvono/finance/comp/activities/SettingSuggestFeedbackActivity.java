/*
 * Collects feedback text and a contact number, validates them in the click handler, and posts them
 * as JSON to Constant.URL_FEED_BACK together with the device IMEI and LoginConstant.userAccount.
 * The send button is disabled while the request runs. Both the response parser and the HTTP error
 * callback report through showMsgHandler, which shows a toast, re-enables the button and closes
 * the screen. Every reported outcome, success or failure, therefore ends the activity.
 */
package com.zalvono.finance.comp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 意见反馈界面
 */
public class SettingSuggestFeedbackActivity extends BaseActivity {

    private static final String TAG = SettingSuggestFeedbackActivity.class.getCanonicalName();

    private Button mBtnSend;

    private EditText mEtMsg;

    private EditText mEtTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_suggest_feedback);
        initViews();
        initEvents();
    }

    private void initViews() {
        ViewHelper.initBackButton(this);
        ViewHelper.initDiaServiceButton(this);
        mEtMsg = (EditText) findViewById(R.id.et_msg);
        mEtTel = (EditText) findViewById(R.id.et_tel);
        mBtnSend = (Button) findViewById(R.id.btn_send);
    }

    private void initEvents() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: contact present, contact length, then feedback
                // text, so only the first problem is reported. For example, a 6-character contact
                // gets the length message even when the feedback is also empty. Lengths from 7
                // through 12 inclusive pass.
                String msg = mEtMsg.getText().toString();
                String tel = mEtTel.getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    ViewHelper.showToast(getApplicationContext(), "联系方式不能为空！");
                } else if (tel.length() < 7 || tel.length() > 12) {
                    ViewHelper.showToast(getApplicationContext(), "联系方式应该为7-12个字符！");
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        ViewHelper.showToast(getApplicationContext(), "请添加反馈信息");
                    } else {
                        // The button blocks repeat sends from here on and is re-enabled only
                        // inside showMsgHandler.
                        mBtnSend.setEnabled(false);
                        // Uses the same resultCode rules as the bind screen. "0" sends the fixed
                        // success text, "-1" with content forwards the server text, and other
                        // codes go through ErrorMap. No arg1 is set because this screen's handler
                        // has only one toast style.
                        HttpListener listener = new HttpListenerAdapter(SettingSuggestFeedbackActivity.this) {

                            @Override
                            public void parser(String content) throws IOException {
                                super.parser(content);
                                Log.i(TAG, "反馈结果:" + content);
                                // Inside parser, this Message named msg hides the feedback-text
                                // string of the enclosing click handler.
                                Message msg = showMsgHandler.obtainMessage();
                                try {
                                    JSONObject jsonObj = new JSONObject(content);
                                    String resultCode = jsonObj.getString("resultCode");
                                    if (!"0".equals(resultCode)) {// 服务器异常，或返回错误
                                        String errorMsg = null;
                                        if ("-1".equals(resultCode) && jsonObj.has("content")) {// 后台自定义的错误
                                            errorMsg = jsonObj.getString("content");
                                        } else {// 常规错误的获取
                                            ErrorMap map = new ErrorMap();
                                            errorMsg = map.get(resultCode);
                                        }
                                        Log.e(TAG, "反馈失败:" + errorMsg);
                                        msg.obj = errorMsg;
                                    } else {
                                        msg.obj = "反馈信息已发送！";
                                    }
                                    showMsgHandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    msg.obj = e.getMessage();
                                    showMsgHandler.sendMessage(msg);
                                    Log.e(TAG, "反馈失败:" + e.getMessage());
                                }
                            }

                            @Override
                            public void onHttpError(int state, String msg) {
                                super.onHttpError(state, msg);
                                Log.e(TAG, "反馈失败:" + msg);
                                Message message = showMsgHandler.obtainMessage();
                                message.obj = msg;
                                showMsgHandler.sendMessage(message);
                            }
                        };
                        try {
                            // title is always sent as an empty string. The feedback goes in
                            // content, the contact number in tel, and the IMEI comes from
                            // DeviceHelper.
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("title", "");
                            jsonObj.put("content", msg);
                            jsonObj.put("IMEI", DeviceHelper.getIMEI(SettingSuggestFeedbackActivity.this));
                            jsonObj.put("userName", LoginConstant.userAccount);
                            jsonObj.put("tel", tel);
                            String paramJson = jsonObj.toString();
                            HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
                                    Constant.URL_FEED_BACK, "POST");
                            Log.i(TAG, "Feedback:http://203.0.113.10:8080/comp/comm/authCodeApply.do?inputData=" + paramJson);
                            httpAgent.setParameters(paramJson);
                            httpAgent.start();
                        } catch (Exception e) {
                            Log.e(TAG, "反馈失败:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Declared after initEvents but initialised with the other fields before onCreate runs, so the
     * listener can already use it. Because it is created on the main thread, handleMessage runs
     * there, and each toast is followed by finish().
     */
    private Handler showMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr = (String) msg.obj;
            ViewHelper.showToast(SettingSuggestFeedbackActivity.this, msgStr);
            mBtnSend.setEnabled(true);
            finish();
        }
    };
}
