/*
 * Shows a settings menu whose four buttons each open a separate settings screen. initViews binds
 * the buttons and initEvents gives all four one shared click listener, which picks the target
 * screen by view id. Every screen is started with startActivityForResult and request code 1, and
 * no result handling is shown here. The password button is refused with a failure toast when
 * LoginConstant.loginType is "2".
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * 设置界面
 *
 */
public class SettingPersonActivity extends BaseActivity {

    public static final String INFO = "person_info";

    private static final String TAG = SettingPersonActivity.class.getCanonicalName();

    //以下为控件
    private Button mBtnPersonInfo;
    private Button mBtnBindMobile;
    private Button mBtnCompanyInfo;
    private Button mBtnModifyPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_person);
        initViews();
        initEvents();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * otherwise leave every button field null.
     */
    private void initViews() {
        ViewHelper.initBackButton(this);
        mBtnPersonInfo = (Button) findViewById(R.id.btn_person_info);
        mBtnBindMobile = (Button) findViewById(R.id.btn_bind_mobile);
        mBtnCompanyInfo = (Button) findViewById(R.id.btn_company);
        mBtnModifyPassword = (Button) findViewById(R.id.btn_modify_password);
    }

    /**
     * Must follow initViews: the fields it uses are assigned there, and a null field would throw
     * here.
     */
    private void initEvents() {
        mBtnPersonInfo.setOnClickListener(onclickListener);
        mBtnBindMobile.setOnClickListener(onclickListener);
        mBtnCompanyInfo.setOnClickListener(onclickListener);
        mBtnModifyPassword.setOnClickListener(onclickListener);
    }

    //以下为事件监听器
    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's id is the only thing that tells the four buttons apart, since
            // they share one listener instance.
            switch (v.getId()) {
                case R.id.btn_bind_mobile:
                    Intent intent = new Intent(SettingPersonActivity.this,
                            SettingBindMobileActivity.class);
                    // All destinations use the same request code 1, so a result could not tell
                    // which screen returned it.
                    startActivityForResult(intent,1);
                    break;
                case R.id.btn_person_info:
                    Intent intentPerson = new Intent(SettingPersonActivity.this,
                            SettingPersonInfoActivity.class);
                    startActivityForResult(intentPerson,1);
                    break;
                case R.id.btn_company:
                    Intent intentCompany = new Intent(SettingPersonActivity.this,
                            SettingCompanyInfoActivity.class);
                    startActivityForResult(intentCompany,1);
                    break;
                case R.id.btn_modify_password:
                    //如果是新浪登陆 不允许修改密码
                    if ("2".equals(LoginConstant.loginType)) {
                        // Calling equals on the literal means a null loginType falls to the else
                        // branch and opens the password screen.
                        ViewHelper.showFailureToast(SettingPersonActivity.this, "您当前使用新浪微博帐号登录，无法修改密码！");
                    } else {
                        Intent intentPassword = new Intent(SettingPersonActivity.this,
                                SettingModifyPasswordActivity.class);
                        startActivityForResult(intentPassword, 1);
                    }
                    break;
                // Ids not listed above are ignored.
                default:
                    break;
            }
        }
    };
}
