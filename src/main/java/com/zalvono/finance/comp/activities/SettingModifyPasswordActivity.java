/*
 * Changes the user's password. check validates the three fields, then modifyPassword encrypts the
 * old and new passwords with the shared AES instance and posts them with the account. The listener
 * parses the reply and, on success, updates the locally saved user with the encrypted new
 * password. showMsgHandler then shows a success or failure toast.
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
import com.zalvono.finance.comp.beans.User;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class SettingModifyPasswordActivity extends BaseActivity {

    private static final String TAG = SettingModifyPasswordActivity.class
            .getCanonicalName();

    private Button mBtnOK;

    private EditText mEtOldPassword;
    private EditText mEtPassword;
    private EditText mEtConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_modify_password_activity);

        initViews();
        initEvents();
    }

    private void initViews() {
        ViewHelper.initBackButton(this);
        mBtnOK = (Button) findViewById(R.id.btn_ok);

        mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
    }

    private void initEvents() {
        mBtnOK.setOnClickListener(onclickListener);

    }

    /**
     * Shared click listener; only the OK button is wired to it.
     */
    private View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:

                    modifyPassword();
                    break;

            }
        }

    };

    /**
     * 输入校验
     */
    private boolean check() {
        // The first failing rule wins and shows one toast. The order is old password empty, new or
        // confirm empty, mismatch, then Utils.checkPassword.
        boolean result = true;
        String oldPassword = mEtOldPassword.getText().toString();
        String password = mEtPassword.getText().toString();
        String confirmPassword = mEtConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            result = false;
            ViewHelper.showFailureToast(this, "旧密码不能为空！");
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            result = false;
            ViewHelper.showFailureToast(this, "密码不能为空！");
        } else if (!password.equals(confirmPassword)) {
            result = false;
            ViewHelper.showFailureToast(this, "两次输入密码不一致！");
        } else if (!Utils.checkPassword(password)) {
            result = false;
            ViewHelper.showFailureToast(this, "密码必须为6~12为数字或字母");
        }

        return result;
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        // The fields are read again after check, so the values sent are the ones just validated.
        if (check()) {
            final String oldPassword = mEtOldPassword.getText().toString();
            final String password = mEtPassword.getText().toString();

            String userAccount = LoginConstant.userAccount;
            JSONObject param = new JSONObject();
            AES aes = AES.getInstance();
            try {
                param.put("userAccount", userAccount);
                param.put("oldPassword", aes.encrypt(oldPassword.getBytes()));
                // Kept final so the listener can store this same encrypted string locally, never
                // the plain text.
                final String newPassword = aes.encrypt(password.getBytes());
                param.put("newPassword", newPassword);


                String json = param.toString();
                HttpListener listener = new HttpListenerAdapter(this) {
                    @Override
                    public void parser(final String content) throws IOException {
                        super.parser(content);

                        Log.i(TAG, "设置密码结果:" + content);

                        // The handler ignores what; only arg1 and obj matter.
                        Message msg = showMsgHandler.obtainMessage();
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            String resultCode = jsonObj.getString("resultCode");
                            // "0" is success; "-1" with a content key uses the server's text, and
                            // other codes are looked up in ErrorMap.
                            if (!"0".equals(resultCode)) {
                                String errorMsg = null;
                                if ("-1".equals(resultCode)
                                        && jsonObj.has("content")) {
                                    errorMsg = jsonObj.getString("content");
                                } else {
                                    ErrorMap map = new ErrorMap();
                                    errorMsg = map.get(resultCode);
                                }
                                Log.e(TAG, "设置密码失败:" + errorMsg);

                                msg.obj = errorMsg;

                            } else {
                                // 本地保存的密码随之更新，自动登录才用新密码
                                User user = LoginConstant.getUserFromLocal(SettingModifyPasswordActivity.this);
                                // Without a saved user nothing is written locally, but the change
                                // still counts as a success.
                                if (user != null) {
                                    LoginConstant.saveUserToLocal(SettingModifyPasswordActivity.this, user.getUserId(),
                                            user.getUserAccount(), newPassword, user.isAutoLogin());
                                }
                                msg.arg1 = 1;
                                msg.obj = "设置密码成功！";
                            }
                            showMsgHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.obj = e.getMessage();
                            showMsgHandler.sendMessage(msg);
                            Log.e(TAG, "设置密码失败:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onHttpError(int state, String msg) {
                        super.onHttpError(state, msg);
                        Log.e(TAG, "设置密码失败:" + msg);
                        // arg1 stays 0, so network errors show as a failure toast.
                        Message message = showMsgHandler.obtainMessage();
                        message.obj = msg;
                        showMsgHandler.sendMessage(message);
                    }

                };

                HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
                        Constant.URL_MODIFY_PASSWORD, "POST");
                // the request body carries the passwords, so it is not logged
                Log.i(TAG, "modifyPassword:http://203.0.113.10:8080/comp/comm/clientModifyPasswordByOnline.do?");
                httpAgent.setParameters(json);
                httpAgent.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Created during construction without a Looper argument, so toasts run on the activity's
     * thread; arg1 == 1 selects the success toast and anything else the failure toast.
     */
    private Handler showMsgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String msgStr = (String) msg.obj;
            if (msg.arg1 == 1) {

                ViewHelper.showToast(SettingModifyPasswordActivity.this, msgStr);
            } else {
                ViewHelper.showFailureToast(SettingModifyPasswordActivity.this, msgStr);
            }

        }

        ;
    };
}
