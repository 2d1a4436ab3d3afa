/*
 * Lists each local company with its count of pending product updates in a grid of check boxes, and
 * downloads updates for the companies the user selects. The button builds one JSON item per
 * checked company with a nonzero count, carrying its code and highest local product version.
 * onUpdateData posts these items with the user account. A success reply starts DownLoadTool, which
 * reports download, uncompress and save stages through progressListener into a progress dialog.
 * The UpdateRefresh broadcast zeroes the counts of checked companies and rebuilds the grid.
 * mUpdateList and mCheckedStateMap, both keyed by company code, are shared by the adapter, the
 * button and the receiver.
 */
package com.zalvono.finance.comp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.UpdateDataBean;
import com.zalvono.finance.comp.beans.dao.ICompanyDao;
import com.zalvono.finance.comp.beans.dao.IProductDao;
import com.zalvono.finance.comp.beans.dao.impl.CompanyDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.InsertDataUtil;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.update.download.DownLoadTool;
import com.zalvono.finance.update.download.DownloadFileThread;
import com.zalvono.finance.update.download.IDownloadProgressMessage;
import com.zalvono.finance.vview.VDialog;
import com.zalvono.finance.vview.VProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新数据页面
 *
 */
public class UpdateDataActivity extends BaseActivity {
    private static final String TAG = UpdateDataActivity.class.getCanonicalName();

    private GridView mGvCompany;

    private ICompanyDao mCompanyDao;
    private IProductDao mProductDao;

    /**
     * Loaded once in initData; getUpdateData reads it on every refresh.
     */
    private List<Company> mAllCompanies; //所有公司

    /**
     * Replaced when UpdateRefresh receives a broadcast.
     */
    private List<UpdateDataBean> mUpdateList; //有更新数量的公司及最大版本的集合

    /**
     * Every company code in mUpdateList is seeded with false, so the unboxing in the button
     * handler and in getView never meets a missing key for a listed company.
     */
    private Map<String, Boolean> mCheckedStateMap; //复选框的选中状态

    private UpdateRefresh mUpdateReceiver;

    private DBHelper dbHelper;
    private Button btnUpdate;

    private UpdateDataAdapter mUpdateAdapter;

    /**
     * Set only after the server reports success; until then it stays null, which is why onDestroy
     * checks it.
     */
    private DownLoadTool updateDownLoad;
    /**
     * Created on STARTDOWNLOAD; the other progress cases except the two final ones call it without
     * a null check.
     */
    private VProgressDialog dialogprocess;
    /**
     * Filled by progressListener.setMax and used as the dialog's maximum at STARTDOWNLOAD, so
     * setMax must arrive first.
     */
    public int total;

    public static VProgressDialog dialogZip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.updatedata_activity);
        // initData must run before init, because UpdateDataAdapter copies mUpdateList when it is
        // built.
        initData();
        init();

        // 为了实现在更新了数据后更新界面上的小方框数字
        mUpdateReceiver = new UpdateRefresh();
        IntentFilter filter = new IntentFilter(UpdateRefresh.class
                .getCanonicalName());
        registerReceiver(mUpdateReceiver, filter);

        // A warning only; the update can still be started on a mobile connection.
        if (SysUtils.getNetWorkState(this.getApplicationContext()) == SysUtils.NETWORK_MOBILE) {
            new VDialog(UpdateDataActivity.this,
                    "更新数据会消耗较大流量,\n\n建议切换到WIFI模式!").show();

        }

    }

    /**
     * 初始化页面，数据
     */
    public void init() {

        ViewHelper.initBackButton(this);

        mGvCompany = (GridView) findViewById(R.id.gv_productsUpdate);

        mUpdateAdapter = new UpdateDataAdapter();
        mGvCompany.setAdapter(mUpdateAdapter);

        // 更新数据按钮
        btnUpdate = (Button) findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mUpdateList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    UpdateDataBean updateBean = mUpdateList.get(i);
                    // Unboxes directly, which relies on the false values seeded in initData.
                    boolean isCheck = mCheckedStateMap.get(updateBean
                            .getComCode());
                    // Companies with no pending updates are skipped even when checked. Their max
                    // version is only looked up when the count is above zero.
                    if (isCheck && updateBean.getProductUpNum() > 0) {
                        try {
                            jsonObject.put("comCode", updateBean.getComCode());
                            jsonObject.put("productVersion",
                                    updateBean.getMaxVersion());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An empty selection sends nothing and shows a toast.
                if (jsonArray.length() > 0) {
                    // Disabling the button for 1.5 seconds absorbs repeated taps. It is re-enabled
                    // after the delay whatever the request's outcome.
                    btnUpdate.setEnabled(false);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            btnUpdate.setEnabled(true);
                        }
                    }, 1500);
                    // Records a data-update log entry with the device id from DeviceHelper before
                    // the request goes out.
                    SysUtils.saveLog(UpdateDataActivity.this, SysUtils.LogTypeCode.DATA_UPDATE, DeviceHelper.getIMEI(UpdateDataActivity.this));
                    onUpdateData(jsonArray);
                } else {
                    ViewHelper.showFailureToast(UpdateDataActivity.this.getApplicationContext(), "请选择有更新数据的公司");
                }
            }
        });

    }

    /**
     * Kept as a field so the Runnable that starts the download can check whether the request was
     * cancelled.
     */
    HttpListenerAdapter listener;

    /**
     * Created with the activity on the main thread, so toasts and posted Runnables run on the UI
     * thread. arg1 == 1 marks success and shows nothing. Any other value, including the 0 that
     * obtainMessage leaves, shows obj as a failure toast.
     */
    private Handler showMsgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 != 1) { // 失败
                String msgStr = (String) msg.obj;
                ViewHelper.showFailureToast(UpdateDataActivity.this, msgStr);
            }
        }
    };

    /**
     * Maps each stage code from DownLoadTool to the dialog's title, progress and message.
     * STARTDOWNLOAD builds the dialog; SAVE_FINISHED and SAVE_FAIL dismiss it.
     */
    IDownloadProgressMessage progressListener = new IDownloadProgressMessage() {

        // 更新进度条状态
        @Override
        public void sendProgressMessage(int progresscode, int current, int progressmax) {


            switch (progresscode) {

                case DOWNLOADING:
                    dialogprocess.setProgressTitle("正在下载");
                    dialogprocess.setProgress(current);
                    dialogprocess.setProgressMessage("下载进度：" + progressmax + "%");
                    break;

                case STARTDOWNLOAD:
                    dialogprocess = new VProgressDialog(UpdateDataActivity.this, VProgressDialog.STYLE_PROCESSBAR);
                    dialogprocess.setMax(total);
                    dialogprocess.setProgress(current);
                    dialogprocess.setProgressMessage("下载进度：" + progressmax + "%");
                    dialogprocess.setProgressTitle("开始下载");
                    dialogprocess.setCanceledOnTouchOutside(false); //按对话框以外的地方不起作用
                    dialogprocess.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back sends PAUSE to the download tool, tears it down and dismisses
                            // the dialog. Returning true consumes the key so the dialog does not
                            // also handle it.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                updateDownLoad.new ProgressListener()
                                        .sendDownloadMessage(DownloadFileThread.PAUSE, 0, 0);
                                updateDownLoad.onDestroy();
                                dialogprocess.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    dialogprocess.show();

                    break;

                case PAUSEDOWNLOAD:
                    dialogprocess.setProgressTitle("暂停下载");
                    break;

                case UNCOMPRESSING:
                    Log.d("", "progress-UNCOMPRESSING="
                            + progresscode + "," + current + "," + progressmax);
                    dialogprocess.setProgressTitle("正在解压");
                    dialogprocess.setProgress(current);
                    dialogprocess.setProgressMessage("正在解压,请稍后......");
                    break;
                case UNCOMPRESSING_FINISHED:
                    dialogprocess.setProgressTitle("正在更新");
                    dialogprocess.setProgressMessage("更新本地数据...");
                    break;
                case STARTUNCOMPRESSION:
                    Log.d("", "progress-STARTUNCOMPRESSION="
                            + progresscode + "," + current + "," + progressmax);
                    dialogprocess.setProgressTitle("正在保存");
                    dialogprocess.setProgressMessage("保存数据到本地......");
                    break;
                case SAVE_FINISHED:
                    // The null check lets a final code arrive even when no dialog was ever
                    // created.
                    if (dialogprocess != null) {
                        dialogprocess.dismiss();
                    }
                    new VDialog(UpdateDataActivity.this, "数据已更新").show();
                    break;
                case SAVE_FAIL:
                    if (dialogprocess != null) {
                        dialogprocess.dismiss();
                    }
                    new VDialog(UpdateDataActivity.this, "数据更新失败,请联系客服").show();
                    // Lets the user retry after a failed save.
                    btnUpdate.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

        // 设置进度条状态（setMax）
        @Override
        public void setMax(int total) {
            UpdateDataActivity.this.total = total;

        }
    };

    /**
     * 更新数据具体实现
     */
    public void onUpdateData(JSONArray jsonArray) {
        // Sends {"userAccount": ..., "haveProductNum": [{"comCode", "productVersion"}, ...]} as
        // the POST parameters to Constant.URL_UPDATE_DATA. Every outcome reaches the user through
        // showMsgHandler.
        String inputData = "";
        // 用户ID
        String userAccount = LoginConstant.userAccount;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userAccount", userAccount);
            jsonObject.put("haveProductNum", jsonArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        inputData = jsonObject.toString();


        listener = new HttpListenerAdapter(this) {

            @Override
            public void parser(String content) throws IOException {
                Log.e(TAG, "更新:" + content);
                Message msg = showMsgHandler.obtainMessage();
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    String resultCode = jsonObj.getString("resultCode");
                    // Only result code "12" counts as success; it needs both "downDataAddress" and
                    // "info" in the reply.
                    if ("12".equals(resultCode)) {

                        msg.arg1 = 1;
                        msg.obj = "更新成功！";
                        //下载文件 ,解压到SD卡，更新数据库
                        final String downDataAddress = jsonObj.getString("downDataAddress");

                        String info = jsonObj.getString("info");
                        Log.e(TAG, "info:" + info + "--downLoadAddress:" + downDataAddress);
                        // The download starts from a Runnable on showMsgHandler, so it begins on
                        // the UI thread. It is skipped if the request was cancelled in the
                        // meantime.
                        showMsgHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!listener.isCancel()) {
                                    updateDownLoad = new DownLoadTool(UpdateDataActivity.this, downDataAddress, UpdateDataActivity.this, progressListener);
                                    updateDownLoad.startDownLoad();
                                }

                            }
                        });


                    } else {
                        // 更新失败
                        ErrorMap map = new ErrorMap();
                        String errorMsg = map.get(resultCode);
                        Log.e(TAG, "更新失败:" + errorMsg);
                        msg.obj = errorMsg;
                    }
                    showMsgHandler.sendMessage(msg);

                } catch (JSONException e) {
                    // A malformed reply or a missing key ends here and shows the exception message
                    // as a failure.
                    e.printStackTrace();
                    msg.obj = e.getMessage();
                    showMsgHandler.sendMessage(msg);
                    Log.e(TAG, "更新失败:" + e.getMessage());
                }


            }

            @Override
            public void onHttpError(int state, String msg) {
                Log.e(TAG, "更新失败:" + msg);
                // HTTP errors take the same failure-toast path, with arg1 left at 0.
                Message message = showMsgHandler.obtainMessage();
                message.obj = msg;
                showMsgHandler.sendMessage(message);
            }
        };

        HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
                Constant.URL_UPDATE_DATA, "POST");

        Log.i(TAG, "updateData:http://203.0.113.10:8080/comp/comm/productUp.do?inputData=" + inputData);
        httpAgent.setParameters(inputData);
        httpAgent.start();
    }

    public void initData() {

        // Both DAOs share this one DBHelper.
        dbHelper = new DBHelper(this);

        mCompanyDao = new CompanyDaoImpl(dbHelper);
        mProductDao = new ProductDaoImpl(dbHelper);

        mAllCompanies = mCompanyDao.findAll();
        //--------------------------在这里添加可以有更新的公司数量------------------------//
        try {
            // 显示有更新的公司的列表
            mUpdateList = getUpdateData();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        // 每个公司复选框的状态默认为false
        mCheckedStateMap = new HashMap<String, Boolean>();
        for (int i = 0; i < mUpdateList.size(); i++)
            mCheckedStateMap.put(mUpdateList.get(i).getComCode(), false);

    }

    /**
     * 得到有更新数量的公司 </br>
     * 界面上方框中显示的数字来源于这里
     */
    public List<UpdateDataBean> getUpdateData() throws JSONException {
        List<UpdateDataBean> updateDataBeans = new ArrayList<UpdateDataBean>();

        // With no companies the grid is simply empty.
        if (mAllCompanies == null || mAllCompanies.size() <= 0) {
            return updateDataBeans;
        }

        for (int i = 0; i < mAllCompanies.size(); i++) {
            Company company = mAllCompanies.get(i);
            String comCode = company.getComCode();
            // The stored count must be a decimal integer string. Otherwise Integer.parseInt throws
            // NumberFormatException, which this method does not catch.
            String aliableUpdateNum = InsertDataUtil
                    .getUpdateNumByCompanyCode(this, comCode);
            int num = Integer.parseInt(aliableUpdateNum);

            UpdateDataBean updateData = new UpdateDataBean();

            updateData.setComName(company.getComName());
            updateData.setComCode(comCode);
            updateData.setProductUpNum(num);
            // 有有效的更新，才去取此公司的最大更新版本（跟发送请求相关的）
            if (num > 0) {
                int maxVersion = mProductDao.findMaxVersionOfCompany(comCode);
                updateData.setMaxVersion(maxVersion);
            }

            updateDataBeans.add(updateData);
        }

        return updateDataBeans;
    }

    @Override
    protected void onDestroy() {
        // Both resources may be missing: the download tool exists only after a successful request.
        if (mUpdateReceiver != null)
            unregisterReceiver(mUpdateReceiver);
        if (updateDownLoad != null)
            updateDownLoad.endAllThread();
        super.onDestroy();
    }

    /**
     * 界面中的gridView的adapter类
     */
    class UpdateDataAdapter extends BaseAdapter {
        /**
         * Captures the list at construction, so replacing mUpdateList later does not change this
         * adapter. UpdateRefresh therefore builds a new one.
         */
        private List<UpdateDataBean> list = mUpdateList;
        private LayoutInflater mInflater = LayoutInflater
                .from(UpdateDataActivity.this);

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public UpdateDataBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row view when one is passed in.
            if (convertView == null)
                convertView = mInflater.inflate(
                        R.layout.updatedata_listview_item, null);

            if (list.size() > position) {

                final CheckBox cbox = (CheckBox) convertView
                        .findViewById(R.id.cb_select);
                TextView tv_msg = (TextView) convertView
                        .findViewById(R.id.tv_msg);

                UpdateDataBean updateDataBean = list.get(position);
                String comName = updateDataBean.getComName();
                // Names are cut to four characters; a six-character name shows its first four.
                if (comName.length() > 4) {
                    comName = comName.substring(0, 4);
                }
                cbox.setText(comName);
                int count = updateDataBean.getProductUpNum();
                if (count > 0) {
                    tv_msg.setText(String.valueOf(count));
                    tv_msg.setVisibility(View.VISIBLE);
                } else {
                    tv_msg.setVisibility(View.INVISIBLE);
                }

                // 得到公司代码
                final String comCode = list.get(position).getComCode();
                // The check state is restored from the map on every bind, so a recycled row does
                // not keep another company's state.
                Boolean checked = mCheckedStateMap.get(comCode);
                cbox.setChecked(checked);

                // A new listener replaces the old one on each bind and captures this row's company
                // code.
                cbox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCheckedStateMap.put(comCode, cbox.isChecked());
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * 为了实现在更新了数据后更新界面上的小方框数字
     *
     */
    public class UpdateRefresh extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each checked company has its stored count reset to "0" and is unchecked. Changing
            // values through the iterator's entries is allowed during the loop.
            Set<Map.Entry<String, Boolean>> entrySet = mCheckedStateMap.entrySet();
            Iterator<Map.Entry<String, Boolean>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                if (entry.getValue()) {
                    String company = entry.getKey();
                    InsertDataUtil.saveUpdateNumByCompanyCode(context, company,
                            "0");
                    // 修改map中的值
                    entry.setValue(false);
                }
            }
            // Recomputes the counts and sets a fresh adapter, since the old adapter still holds
            // the previous list.
            try {
                // 重新加载list集合上的数据
                mUpdateList = getUpdateData();
                // 重新加载adapter
                mUpdateAdapter = new UpdateDataAdapter();
                // 重新设置adapter
                mGvCompany.setAdapter(mUpdateAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
