/*
 * Lets a signed-in user bind a new mobile number in two steps. One button validates the typed
 * number and asks CommonInterface to send a validation code to it. The save button validates the
 * number again, then posts the number, the code and LoginConstant.userId as JSON to
 * Constant.URL_RESET_MOBILE. The HTTP callbacks never touch views directly: they post a Message to
 * showMsgHandler, which shows the toast, and a successful response also stores the number in
 * LoginConstant.phone.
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
import com.zalvono.finance.comp.net.CommonInterface;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingResetBindMobileActivity extends BaseActivity {
    private static final String TAG = SettingResetBindMobileActivity.class.getCanonicalName();
    private Button mBtnBindMobile;
    private EditText mEtMobile;

    private EditText mEtValidateCode;
    private Button mBtnSendValidateCode;

    /**
     * Created while the activity is being built, so it is tied to the main thread's Looper and can
     * show toasts for network callbacks. An arg1 of 1 selects the normal toast; obtained messages
     * start with arg1 at 0, so any sender that leaves it unset gets the failure style. The same
     * handler is also passed to CommonInterface.sendValidateCode.
     */
    private Handler showMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr = (String) msg.obj;
            if (msg.arg1 == 1) {
                ViewHelper.showToast(SettingResetBindMobileActivity.this, msgStr);
            } else {
                ViewHelper.showFailureToast(SettingResetBindMobileActivity.this, msgStr);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_reset_bind_mobile);
        initViews();
        initEvents();
    }

    private void initViews() {
        ViewHelper.initBackButton(this);
        mBtnBindMobile = (Button) findViewById(R.id.btn_save);
        mEtMobile = (EditText) findViewById(R.id.et_mobile);
        mEtValidateCode = (EditText) findViewById(R.id.et_validate_code);
        mBtnSendValidateCode = (Button) findViewById(R.id.btn_send_validate_code);
    }

    /**
     * Reads the field when the button is clicked and requests a code only if checkMobile accepts
     * the number, passing the RE_BIND_MOBILE module constant and showMsgHandler along.
     */
    private void sendValidateCode() {
        String mobile = mEtMobile.getText().toString();
        if (checkMobile(mobile)) {
            CommonInterface.sendValidateCode(this, mobile, showMsgHandler, Constant.ValidateCodeAuthorModule.RE_BIND_MOBILE);
        }
    }

    /**
     * 校验手机号码
     */
    private boolean checkMobile(String mobile) {
        // The empty check runs before the format check, so an empty field gets its own message.
        // Each failure shows its toast here, so callers only need to stop when this returns false.
        boolean flag = true;
        if (TextUtils.isEmpty(mobile)) {
            ViewHelper.showFailureToast(this, "手机号不能为空！");
            flag = false;
        } else if (!Utils.isMobile(mobile)) {
            ViewHelper.showFailureToast(this, "手机号不正确！");
            flag = false;
        }
        return flag;
    }

    private void initEvents() {
        mBtnBindMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetBindMobile();
            }
        });

        mBtnSendValidateCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendValidateCode();
            }
        });
    }

    /**
     * The outcome is not returned; it arrives later through the listener. Only the number is
     * validated locally, so an empty validation code is still sent.
     */
    private void resetBindMobile() {
        final String mobile = mEtMobile.getText().toString();
        if (!checkMobile(mobile)) {
            return;
        }
        String validateCode = mEtValidateCode.getText().toString();
        // All four fields go into one JSON string that becomes the request body below;
        // LoginConstant.userId is read at click time.
        JSONObject param = new JSONObject();
        try {
            param.put("mobile", mobile);
            param.put("partyId", LoginConstant.userId);
            param.put("authCode", validateCode);
            param.put("funType", "updatePhone");
            final String json = param.toString();
            // parser gets the raw response body. A resultCode of "0" means success. A "-1" that
            // has a content field shows the server's own text, and any other code is looked up in
            // ErrorMap. For example, {"resultCode":"-1","content":"x"} produces a failure toast
            // that reads x.
            HttpListener listener = new HttpListenerAdapter(SettingResetBindMobileActivity.this) {

                @Override
                public void parser(String content) throws IOException {
                    super.parser(content);
                    Log.i(TAG, "绑定结果:" + content);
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
                            Log.e(TAG, "绑定失败:" + errorMsg);
                            msg.obj = errorMsg;
                        } else {
                            // Setting arg1 to 1 selects the normal toast in showMsgHandler.
                            // LoginConstant.phone is updated only on this branch, using the mobile
                            // value captured before the request was sent.
                            msg.arg1 = 1;
                            msg.obj = "绑定成功！";
                            LoginConstant.phone=mobile;
                        }
                        showMsgHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.obj = e.getMessage();
                        showMsgHandler.sendMessage(msg);
                        Log.e(TAG, "绑定失败:" + e.getMessage());
                    }
                }

                @Override
                public void onHttpError(int state, String msg) {
                    super.onHttpError(state, msg);
                    Log.e(TAG, "绑定失败:" + msg);
                    Message message = showMsgHandler.obtainMessage();
                    message.obj = msg;
                    showMsgHandler.sendMessage(message);
                }
            };
            HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
                    Constant.URL_RESET_MOBILE, "POST");
            Log.i(TAG, "RESET_MOBILE:http://203.0.113.10:8080/comp/comm/clientUpdateUserInfo.do?");
            httpAgent.setParameters(json);
            httpAgent.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
