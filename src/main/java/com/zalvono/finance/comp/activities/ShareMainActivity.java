/*
 * Shows two share buttons that open ShareSMSActivity or ShareSinaActivity with
 * startActivityForResult; a single click listener picks the target by view id.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * @ClassName: ShareMainActivity
 * @Description: 分享主页面
 */
public class ShareMainActivity extends BaseActivity {
    private static final String TAG = ShareMainActivity.class.getCanonicalName();
    /**
     * These request codes tell the two share screens apart in startActivityForResult.
     */
    private final int REQUEST_SHARE_MSG = 1;
    private final int REQUEST_SHARE_SINA = 2;
    // 按钮
    private Button mBtnShareMsg;
    private Button mBtnShareSina;

    /**
     * Re-enables the SMS button when the screen comes back to the foreground, undoing the disable
     * done on click. onResume also runs after onCreate, when the views already exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBtnShareMsg.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_main_activity);
        initViews();
        initEvents();
    }

    private void initViews() {
        ViewHelper.initBackButton(this);
        mBtnShareMsg = (Button) findViewById(R.id.btn_share_msg);
        mBtnShareSina = (Button) findViewById(R.id.btn_share_sina);
    }

    /**
     * One listener serves both buttons; any other view id falls through to default and does
     * nothing.
     */
    private View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_share_msg:
                    // Disabling the button before starting the activity stops a quick second tap
                    // from opening another SMS screen; only the SMS button is guarded this way.
                    mBtnShareMsg.setEnabled(false);
                    intent = new Intent(ShareMainActivity.this, ShareSMSActivity.class);
                    startActivityForResult(intent, REQUEST_SHARE_MSG);
                    break;
                case R.id.btn_share_sina:
                    intent = new Intent(ShareMainActivity.this, ShareSinaActivity.class);
                    startActivityForResult(intent, REQUEST_SHARE_SINA);
                    break;
                default:
                    break;
            }
        }

    };

    private void initEvents() {
        mBtnShareMsg.setOnClickListener(onclickListener);
        mBtnShareSina.setOnClickListener(onclickListener);
    }
}
