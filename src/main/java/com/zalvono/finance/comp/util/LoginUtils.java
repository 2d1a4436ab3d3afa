/*
 * Logs a user in either with phone and password or with a Weibo uid and token, then acts on the
 * server's JSON reply. It stores session fields in the static fields of LoginConstant, opens
 * IndexActivity, shows prompts, or offers an app upgrade. Each constructor builds a Handler and an
 * HttpListenerAdapter. onFastLogin or onSinaLogin posts the shared param object through
 * HttpJsonAgent, and the listener's parser reads the reply and posts Messages whose arg1 picks a
 * toast (1), the upgrade dialog (2) or a VDialog (anything else). After a foreground success,
 * repeatLogin starts a static Timer that repeats the same kind of login with isDaemon set, which
 * silences everything except toasts. Choosing to upgrade downloads an APK with DownLoadTool,
 * reports progress through progressListener into a VProgressDialog, and then starts the package
 * installer.
 */
package com.zalvono.finance.comp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.RegisteWeiboAddInfoActivity;
import com.zalvono.finance.comp.activities.SinaWeiboLoginActivity2;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.weibo.WeiboUtils;
import com.zalvono.finance.update.download.DownLoadTool;
import com.zalvono.finance.update.download.IDownloadProgressMessage;
import com.zalvono.finance.vview.VDialog;
import com.zalvono.finance.vview.VProgressDialog;
import com.weibo.net.Weibo;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    private Activity context;
    /**
     * One request body that every login call on this instance fills with put, so a later call
     * overwrites matching keys and leaves the other keys as they were.
     */
    private JSONObject param = new JSONObject();

    private String name, password;
    /**
     * Only the timer task sets this to true, and nothing shown sets it back. Once it is true, the
     * handler drops every message whose arg1 is not 1.
     */
    private boolean isDaemon = false;
    private int DELAY = 3 * 60 * 1000;

    public void setDaemon(boolean daemon) {
        isDaemon = daemon;
    }

    public boolean isDaemon() {
        return isDaemon;
    }

    /**
     * Constructor for phone and password login. cbAutoLogin may be null; in that case the
     * credentials are saved as if the box were checked.
     */
    public LoginUtils(Activity context, String name, String password, final CheckBox cbAutoLogin) {
        this.context = context;
        this.name = name;
        this.password = password;
        this.showMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String str = (String) msg.obj;
                if (isDaemon && msg.arg1 != 1) {
                    return; // 5小时后台登录时登录页早已关闭，无处弹出对话框
                }
                // The default arg1 from obtainMessage is 0. That value, and the 100 used for an
                // empty upgrade address, both fall through to the VDialog branch.
                if (msg.arg1 == 2) {
                    update(str);
                } else if (msg.arg1 == 1) {
                    ViewHelper.showToast(LoginUtils.this.context, str);
                } else
                    new VDialog(LoginUtils.this.context, str).show();
            }
        };
        // The server reply arrives here. parser handles a reply that reached the client, and
        // onHttpError handles a failed request.
        listener = new HttpListenerAdapter(this.context) {

            public void parser(String json) throws IOException {
                super.parser(json);
                Log.i("", "登陆:" + json);
                // Obtained before the branches and reused. It carries the trial or expiry toast on
                // success and the error text on failure.
                Message msg = showMsgHandler.obtainMessage();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resultCode = jsonObj.getString("resultCode");
                    // -31 counts as a forced upgrade only when appDownAddress is present. A -31
                    // without that key falls through to the error branch.
                    if ("-31".equals(resultCode) && jsonObj.has("appDownAddress")) {
                        final String updateUrl = jsonObj.getString("appDownAddress");
                        if (!TextUtils.isEmpty(updateUrl)) {
                            Message msg1 = new Message();
                            msg1.arg1 = 2;
                            msg1.obj = updateUrl;
                            showMsgHandler.sendMessage(msg1);
                        } else {
                            Message msg1 = new Message();
                            msg1.arg1 = 100;
                            msg1.obj = "升级地址错误，请联系客服";
                            showMsgHandler.sendMessage(msg1);
                        }
                    } else if ("0".equals(resultCode) || "-22".equals(resultCode) || "-21".equals(resultCode)) {

                        LoginConstant.setExpired(LoginUtils.this.context, resultCode);
                        LoginConstant.phone = LoginUtils.this.name;
                        LoginConstant.password = LoginUtils.this.password;

                        // getString throws JSONException when a key is missing. Control then jumps
                        // to the catch block, which shows the exception text, and any fields set
                        // before that point keep their new values.
                        LoginConstant.companyCode = jsonObj.getString("company");
                        LoginConstant.userId = jsonObj.getString("userId");
                        LoginConstant.userAccount = jsonObj.getString("userAccount");

                        if (jsonObj.has("shareMsg")) {
                            LoginConstant.smsShareDefaultContent = jsonObj.getString("shareMsg");
                        }

                        if (jsonObj.has("scoreMsg")) {
                            LoginConstant.smsLabelContent = jsonObj.getString("scoreMsg");
                        }

                        if (jsonObj.has("expireDate")) {
                            String tip = "您的会员资格截至" + jsonObj.getString("expireDate");
                            LoginConstant.smsExpireContent = tip;
                        }
                        // Tells the repeat timer to call onFastLogin.
                        LoginConstant.loginType = "1";

                        if (jsonObj.has("probation")) {
                            // isPay is the inverse of probation. If the key is absent, the static
                            // value from an earlier login stays in place.
                            LoginConstant.isPay = !jsonObj.getBoolean("probation");
                            SysUtils.setChargeState(LoginUtils.this.context, LoginConstant.isPay + "");
                        }

                        //判断是否收费
                        if (!LoginConstant.isPay || "-21".equals(resultCode) || "-22".equals(resultCode)) {
                            msg.arg1 = 1;
                            if ("-22".equals(resultCode)) {
                                msg.obj = "会员资格已到期，请缴费...";
                            } else {
                                msg.obj = "欢迎使用试用版，请购买正式版";
                            }
                            showMsgHandler.sendMessage(msg);
                        }
                        if (jsonObj.has("upgradeProducts")) {
                            LoginConstant.upgradeProducts = jsonObj.getString("upgradeProducts");
                        }
                        Log.i("", "登陆成功:" + LoginConstant.phone + ":" + LoginConstant.userAccount + "::" + LoginConstant.upgradeProducts);
                        InsertDataUtil.saveUpdateNum(LoginUtils.this.context, LoginConstant.upgradeProducts);
                        SysUtils.saveLog(LoginUtils.this.context, SysUtils.LogTypeCode.LOGIN, LoginConstant.userId);

                        // The auto-login box only decides whether saveUserToLocal keeps the
                        // account. It does not affect the timer.
                        boolean isSaveAccount = true;
                        if (cbAutoLogin != null) {
                            isSaveAccount = cbAutoLogin.isChecked();
                        }
                        Log.d("", "isDaemon  登录结果" + isDaemon);
                        // A background repeat only refreshes the static fields above. It does not
                        // save the user, navigate, or schedule again.
                        if (!isDaemon) {
                            LoginConstant.saveUserToLocal(LoginUtils.this.context, LoginConstant.userId, name, password, isSaveAccount);
                            Intent intent = new Intent();
                            intent.setClass(LoginUtils.this.context, IndexActivity.class);
                            LoginUtils.this.context.startActivity(intent);
                            // Runs only on a foreground success, so each interactive login
                            // restarts the schedule.
                            repeatLogin();
                        }
                    } else {
                        String errorMsg;
                        // -1 with content shows the server's own text. Any other code is looked up
                        // in ErrorMap.
                        if ("-1".equals(resultCode) && jsonObj.has("content")) {
                            errorMsg = jsonObj.getString("content");
                        } else {
                            ErrorMap map = new ErrorMap();
                            errorMsg = map.get(resultCode);
                        }
                        Log.e("", "快速登陆失败:" + errorMsg);
                        msg.obj = errorMsg;
                        msg.what = 0;
                        showMsgHandler.sendMessage(msg);
                        // Clears the locally stored user after any failed login.
                        LoginConstant.saveUserToLocal(LoginUtils.this.context, "", "", "", false);
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves arg1 at 0, so the exception message appears in a
                    // VDialog. The daemon check suppresses it for background logins.
                    e.printStackTrace();
                    msg.obj = e.getMessage();
                    showMsgHandler.sendMessage(msg);
                    Log.e("", "登陆失败:" + e.getMessage());
                }

            }

            @Override
            public void onHttpError(int requestid, String msg) {
                super.onHttpError(requestid, msg);
                Log.e("", "登陆失败:" + msg);
                Message message = showMsgHandler.obtainMessage();
                message.obj = msg;
                showMsgHandler.sendMessage(message);
            }

        };
    }

    /**
     * Constructor for Weibo login. name and password stay null, so this instance has to log in
     * through onSinaLogin.
     */
    public LoginUtils(Activity context) {
        this.context = context;
        this.showMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String str = (String) msg.obj;
                if (isDaemon && msg.arg1 != 1) {
                    return; // 5小时后台登录时登录页早已关闭，无处弹出对话框
                }
                if (msg.arg1 == 2) {
                    update(str);
                } else if (msg.arg1 == 1) {
                    ViewHelper.showToast(LoginUtils.this.context, str);
                } else
                    new VDialog(LoginUtils.this.context, str).show();
            }
        };
        listener = new HttpListenerAdapter(this.context) {

            public void parser(String json) throws IOException {
                super.parser(json);
                Log.i("", "登陆:" + json);
                Message msg = showMsgHandler.obtainMessage();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resultCode = jsonObj.getString("resultCode");

                    // When the listener has been cancelled, the reply is still parsed but all of
                    // its effects are skipped.
                    if (!LoginUtils.this.listener.isCancel()) {
                        // -12 opens RegisteWeiboAddInfoActivity to collect more details and posts
                        // no message.
                        if ("-12".equals(resultCode)) {
                            Intent intent = new Intent(LoginUtils.this.context, RegisteWeiboAddInfoActivity.class);
                            LoginUtils.this.context.startActivity(intent);
                        } else if ("-31".equals(resultCode) && jsonObj.has("appDownAddress")) {
                            final String updateUrl = jsonObj.getString("appDownAddress");
                            if (!TextUtils.isEmpty(updateUrl)) {
                                Message msg1 = new Message();
                                msg1.arg1 = 2;
                                msg1.obj = updateUrl;
                                showMsgHandler.sendMessage(msg1);
                            } else {
                                Message msg1 = new Message();
                                msg1.arg1 = 100;
                                msg1.obj = "升级地址错误，请联系客服";
                                showMsgHandler.sendMessage(msg1);
                            }
                        } else if ("0".equals(resultCode) || "-22".equals(resultCode) || "-21".equals(resultCode)) {
                            LoginConstant.setExpired(LoginUtils.this.context, resultCode);
                            // With no typed phone number, the phone comes from the reply's mobile
                            // field.
                            LoginConstant.phone = jsonObj.getString("mobile");

                            LoginConstant.companyCode = jsonObj.getString("company");
                            LoginConstant.userId = jsonObj.getString("userId");
                            LoginConstant.userAccount = jsonObj.getString("userAccount");

                            if (jsonObj.has("shareMsg")) {
                                LoginConstant.smsShareDefaultContent = jsonObj.getString("shareMsg");
                            }

                            if (jsonObj.has("scoreMsg")) {
                                LoginConstant.smsLabelContent = jsonObj.getString("scoreMsg");
                            }

                            if (jsonObj.has("expireDate")) {
                                String tip = "您的会员资格截至" + jsonObj.getString("expireDate");
                                LoginConstant.smsExpireContent = tip;
                            }
                            if (jsonObj.has("probation")) {
                                LoginConstant.isPay = !jsonObj.getBoolean("probation");
                                SysUtils.setChargeState(LoginUtils.this.context, LoginConstant.isPay + "");
                            }
                            //判断是否收费
                            if (!LoginConstant.isPay || "-21".equals(resultCode) || "-22".equals(resultCode)) {
                                msg.arg1 = 1;
                                if ("-22".equals(resultCode)) {
                                    msg.obj = "会员资格已到期，请缴费...";
                                } else {
                                    msg.obj = "欢迎使用试用版，请购买正式版";
                                }
                                showMsgHandler.sendMessage(msg);
                            }
                            if (jsonObj.has("upgradeProducts")) {
                                LoginConstant.upgradeProducts = jsonObj.getString("upgradeProducts");
                            }
                            // Set after the toast decision, unlike the phone path. It makes the
                            // repeat timer call onSinaLogin.
                            LoginConstant.loginType = "2";
                            Log.i("", "登陆成功:" + LoginConstant.phone + ":" + LoginConstant.userAccount + "::" + LoginConstant.upgradeProducts + "LoginConstant.isPay=" + LoginConstant.isPay);
                            InsertDataUtil.saveUpdateNum(LoginUtils.this.context, LoginConstant.upgradeProducts);
                            // Unlike the phone path, saveLog runs only in the foreground and
                            // nothing is saved through saveUserToLocal.
                            if (!isDaemon) {
                                SysUtils.saveLog(LoginUtils.this.context, SysUtils.LogTypeCode.LOGIN, LoginConstant.userId);
                                Intent intent = new Intent();
                                intent.setClass(LoginUtils.this.context, IndexActivity.class);
                                LoginUtils.this.context.startActivity(intent);
                                repeatLogin();
                            }
                        } else {
                            //登录失败
                            WeiboUtils.updateLocalToken(LoginUtils.this.context.getSharedPreferences(SinaWeiboLoginActivity2.SP_SINAWEIBO, Context.MODE_PRIVATE), "", "", 0);
                            // Same error text rules as the phone path. The stored Weibo token is
                            // reset on this failure path.
                            String errorMsg;
                            if ("-1".equals(resultCode) && jsonObj.has("content")) {
                                errorMsg = jsonObj.getString("content");
                            } else {
                                ErrorMap map = new ErrorMap();
                                errorMsg = map.get(resultCode);
                            }

                            Log.e("", "登陆失败－－:" + errorMsg);
                            msg.obj = errorMsg;
                            showMsgHandler.sendMessage(msg);
                            WeiboUtils.updateLocalToken(LoginUtils.this.context.getSharedPreferences(SinaWeiboLoginActivity2.SP_SINAWEIBO, Context.MODE_PRIVATE), "", "", 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.obj = e.getMessage();
                    showMsgHandler.sendMessage(msg);
                    Log.e("", "登陆失败:" + e.getMessage());
                }
            }

            @Override
            public void onHttpError(int requestid, String msg) {
                super.onHttpError(requestid, msg);
                Log.e("", "登陆失败:" + msg);
                Message message = showMsgHandler.obtainMessage();
                message.obj = msg;
                showMsgHandler.sendMessage(message);
            }

        };
    }


    /**
     * Public so other code can reach it. The Weibo parser checks its isCancel().
     */
    public HttpListenerAdapter listener;
    private Handler showMsgHandler;

    /**
     * Checks that name and password are not empty, fills param, and posts it. Empty fields only
     * show a toast and send nothing.
     */
    public void onFastLogin() {
        if (TextUtils.isEmpty(name)) {
            ViewHelper.showToast(context, "账号不能为空！");
        } else if (TextUtils.isEmpty(password)) {
            ViewHelper.showToast(context, "密码不能为空！");
        } else {
            String loginType = "1";
            int appVersion = DeviceHelper.getAppVersion(context);
            String IMEI = DeviceHelper.getIMEI(context);
            // If an exception happens while filling param, it is printed and the request is still
            // sent with whatever keys were set.
            try {
                param.put("phone", name);
                param.put("password", password);
                param.put("loginType", loginType);
                param.put("appVersion", appVersion);
                param.put("appPlatform", Constant.appPlatform); //os.name,手机系统名称
                param.put("appTypeCode", Constant.APP_TYPE_CODE);
                param.put("IMEI", IMEI);
                param.put("probation", SysUtils.isOutOfTimes(context));
                JSONArray haveProductNum = InsertDataUtil.readHaveProductNum(context);
                param.put("haveProductNum", haveProductNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String json = param.toString();

            // Posts to Constant.URL_LOGIN. The outcome comes back through listener.parser or
            // listener.onHttpError.
            HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_LOGIN, "POST");
            Log.i("", "logo:http://203.0.113.10:8080/comp/comm/clientLogin.do?");
            httpAgent.setParameters(json);
            httpAgent.start();
        }
    }

    /**
     * Sends the uid and access token from the Weibo singleton instead of a password. There is no
     * empty check here.
     */
    public void onSinaLogin() {
        // An exception at any put stops the remaining keys from being filled, and the request is
        // still sent with the earlier keys.
        try {
            Weibo weibo = Weibo.getInstance();

            JSONArray haveProductNum = InsertDataUtil.readHaveProductNum(context);
            param.put("loginType", 2);
            param.put("appVersion", DeviceHelper.getAppVersion(context));
            param.put("appPlatform", Constant.appPlatform);
            param.put("appTypeCode", Constant.APP_TYPE_CODE);
            param.put("IMEI", DeviceHelper.getIMEI(context));
            param.put("haveProductNum", haveProductNum);
            param.put("uId", weibo.getUid());
            param.put("token", weibo.getAccessToken().getToken());
            param.put("probation", SysUtils.isOutOfTimes(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = param.toString();

        HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_LOGIN, "POST");
        Log.i("", "login:http://203.0.113.10:8080/comp/comm/clientLogin.do?");
        httpAgent.setParameters(json);
        httpAgent.start();
    }

    /**
     * Static, so it is shared by all instances. The latest foreground login replaces any earlier
     * schedule.
     */
    private static Timer timer;

    /**
     * 每5小时自动登陆一次（只留最近一次登录的定时器）
     */
    private void repeatLogin() {
        // 18,000,000 ms is 5 hours. This value is used as both the first delay and the period.
        DELAY = 18000000;
        // Cancelling first keeps only one repeating schedule alive.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        Log.d("", "isDaemon starting repeatlogin=>" + LoginConstant.loginType);
        // The task runs on the Timer's own thread. Any UI output from the login reply reaches the
        // screen only through showMsgHandler.
        timer.schedule(new TimerTask() {
            public void run() {
                Log.d("", "isDaemon1=run=>" + LoginConstant.loginType);
                if (param != null) {
                    // Chooses the login kind from the static loginType written by the last
                    // successful reply.
                    if ("1".equals(LoginConstant.loginType)) {
                        // Set before the call, so the reply skips navigation and repeatLogin and
                        // the existing schedule keeps running.
                        setDaemon(true);
                        onFastLogin();
                    } else if ("2".equals(LoginConstant.loginType)) {
                        setDaemon(true);
                        onSinaLogin();
                    }
                }
            }

        }, DELAY, DELAY);
    }

    /**
     * Builds the upgrade prompt. Confirm starts the download, and Exit finishes the activity.
     */
    public void update(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("发现新版本，请升级后使用.");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.d("", "update->url=" + url);
                        /**
                         * 表示需要压缩，参数false 为 不压缩 直接下载内部载入到指定文件
                         * **/
                        updateDownLoad = new DownLoadTool(context, url, LoginUtils.this.context, progressListener);
                        updateDownLoad.setNeedZip(false);
                        // From here on, progress arrives in progressListener.
                        updateDownLoad.startDownLoad();
                    }
                });

        builder.setNegativeButton("退出",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Exiting closes the current activity, so the app is not used without
                        // upgrading.
                        context.finish();
                    }
                });

        builder.create().show();
    }

    /**
     * Kept so the finished case can read the downloaded file's path.
     */
    DownLoadTool updateDownLoad;
    VProgressDialog dialogprocess;
    /**
     * Filled by setMax and used as the bar's maximum at STARTDOWNLOAD, so setMax must arrive first
     * for the bar to scale correctly.
     */
    int total;

    /**
     * Turns download events into the progress dialog and, at the end, into the install step.
     */
    IDownloadProgressMessage progressListener = new IDownloadProgressMessage() {

        @Override
        public void sendProgressMessage(int flag, int downlength, int percent) {
            switch (flag) {
                // 进度条在下载的过程中更新
                case IDownloadProgressMessage.DOWNLOADING:
                    // 提示更新
                    dialogprocess.setProgressTitle("软件升级");
                    // dialogprocess is created only at STARTDOWNLOAD, and this case has no null
                    // check, so STARTDOWNLOAD must come first.
                    dialogprocess.setProgress(downlength);
                    dialogprocess
                            .setProgressMessage("下载进度：" + percent + "%");
                    break;
                // 每次开始下载的时候调用， 初始化 progressBar
                case IDownloadProgressMessage.STARTDOWNLOAD:
                    // A new dialog is made on every start, replacing the field's earlier one.
                    dialogprocess = new VProgressDialog(context, VProgressDialog.STYLE_PROCESSBAR);
                    dialogprocess.setMax(total);
                    dialogprocess.setProgress(downlength);
                    dialogprocess
                            .setProgressMessage("下载进度：" + percent + "%");
                    dialogprocess.setProgressTitle("升级");
                    dialogprocess.setCanceledOnTouchOutside(false);
                    dialogprocess.show();
                    break;
                // 下载失败，关闭 progressBar 并提示
                case 11:
                    // A failure can come before any start, so the dialog may not exist yet.
                    if (dialogprocess != null) {
                        dialogprocess.dismiss();
                    }
                    VDialog dialog = new VDialog(context, "更新失败,请联系客服");
                    dialog.show();

                    break;
                // 下载成功，关闭 progressBar 并安装下载好的 apk
                case IDownloadProgressMessage.DOWNLOAD_FINISHED:
                    if (dialogprocess != null) {
                        dialogprocess.dismiss();
                    }
                    // Reads the path from updateDownLoad, which the confirm button set.
                    String filename = updateDownLoad.getDownFilePath();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", filename);
                    // A new task is needed because the install activity is launched outside the
                    // normal activity stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // The file Uri plus the APK MIME type route the intent to the package
                    // installer.
                    intent.setDataAndType(Uri.fromFile(new File(filename)),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);

                    break;
            }

        }

        @Override
        public void setMax(int max) {
            // Only stores the size. The dialog reads it when it is created.
            total = max;

        }
    };

}
