/*
 * A title-less update dialog whose content is a layout inflated by the two-argument constructor.
 * Callers fetch child text views, buttons and a progress bar from that layout by id, and the text
 * views and buttons are recorded in lists. setButtonClickListener then makes this dialog the click
 * listener of each recorded button, and showDialog installs the layout and shows it. Only the
 * two-argument constructor inflates the layout and creates the lists, so the lookup and show
 * methods depend on it.
 */
package com.zalvono.finance.update.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvono.finance.comp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新提示框
 *
 */
public class VUpdateDialog extends Dialog implements View.OnClickListener {

    View view;
    TextView txtTitle;
    TextView txtContent;
    ProgressBar progressBar;
    Button button_ok, button_cancel;
    int resource;
    List<TextView> list_txt;
    List<Button> list_button;

    public VUpdateDialog(Context context) {
        super(context, R.style.mDialog);
        // requestWindowFeature has to come before content is set, so it runs here, ahead of
        // showDialog's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public VUpdateDialog(Context context, int view) {
        super(context, R.style.mDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list_txt = new ArrayList<TextView>();
        list_button = new ArrayList<Button>();
        this.view = getLayoutInflater().inflate(view, null);
    }

    public VUpdateDialog(Context context, int mDialogTheme, int view) {
        super(context, R.style.mDialog);
    }

    public void initView(Context context, int alertDialogLayout) {
    }

    /**
     * 初始化自定义的textView或Button
     *
     * @param txtdocument
     * @param id_text
     * @return
     */
    public TextView initChildViewTextView(TextView txtdocument, int id_text) {
        // Reassigning the parameter does not change the caller's variable, so the caller must keep
        // the returned view.
        txtdocument = (TextView) view.findViewById(id_text);
        list_txt.add(txtdocument);
        return txtdocument;
    }

    /**
     * 初始化自定义的textView或Button
     *
     * @param button
     * @param id_button
     * @return
     */
    public Button initChildViewButton(Button button, int id_button) {
        button = (Button) view.findViewById(id_button);
        list_button.add(button);
        return button;
    }

    /**
     * 设置自定义的textView或Button的onclick
     */
    public void setButtonClickListener() {
        // Only buttons added through initChildViewButton get the listener, so call this after
        // those lookups.
        for (int i = 0; i < list_button.size(); i++) {
            list_button.get(i).setOnClickListener(this);
        }
    }

    /**
     * 初始化自定义的ProgressBar
     *
     * @param pro
     * @param id_progress
     * @return
     */
    public ProgressBar initChildViewProgressBar(ProgressBar pro, int id_progress) {
        // Unlike the text view and button lookups, the progress bar is not recorded in any list.
        pro = (ProgressBar) view.findViewById(id_progress);
        return pro;
    }

    @Override
    public void onClick(View v) {

    }

    public void showDialog(VUpdateDialog vpro) {
        // The content set on vpro is this instance's inflated layout, so vpro may be a different
        // dialog.
        vpro.setContentView(view);
        vpro.show();
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // txtTitle must be assigned before this is called; the same holds for txtContent and the
        // two buttons in the other setters.
        txtTitle.setText(title);
    }

    /**
     * 设置消息内容
     *
     * @param content
     */
    public void setMessage(String content) {
        txtContent.setText(content);
    }

    /**
     * 设置确认按钮的文本
     *
     * @param text
     */
    public void setSureButtonText(String text) {
        button_ok.setText(text);
    }

    /**
     * 设置取消按钮的文本
     *
     * @param text
     */
    public void setCancelButtonText(String text) {
        button_cancel.setText(text);
    }

    /**
     * 设置标题和消息的文字大小
     *
     * @param textsize
     */
    public void setTextSize(float textsize) {
        txtTitle.setTextSize(textsize);
        txtContent.setTextSize(textsize);
    }

    /**
     * 设置标题的文字大小
     *
     * @param textSize
     */
    public void setTitleTextSize(float textSize) {
        txtTitle.setTextSize(textSize);
    }

    /**
     * 设置消息的文字大小
     *
     * @param textSize
     */
    public void setMessageTextSize(float textSize) {
        txtContent.setTextSize(textSize);
    }

    /**
     * 设置按钮的文字大小
     *
     * @param textSize
     */
    public void setButtonTextSize(float textSize) {
        button_ok.setTextSize(textSize);
        button_cancel.setTextSize(textSize);
    }


}
