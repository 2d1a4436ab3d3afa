/*
 * Builds a custom dialog from the dialog_custom layout with a message and up to three buttons (ok,
 * neutral, cancel), and routes clicks to two optional listener interfaces. The constructors and
 * the setOK, setNeutral and setCancel chains decide which buttons are visible, and setters change
 * the message and labels. show rebuilds the whole content view from the current fields before
 * displaying it, so setters take effect only if called before show. The back key never closes the
 * dialog.
 */
package com.zalvono.finance.vview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvono.finance.comp.R;

public class VDialog {
	private Context context;
	private Dialog dialog;
	private boolean hasok=false;
	private boolean hasneutral=false;
	private boolean hascancel=false;
	private VDialogClickListener onClickListener;
	private String msg="提示框";
	private String okString="确定";
	private String neutralString="";
	private String cancelString="取消";
	private VDialogNeutralListener onNeutralListener;
	
	public VDialog(Context context,VDialogClickListener vdlistener,String amessage){
		dialog = new Dialog(context,R.style.mDialog);
		this.onClickListener=vdlistener;
		this.context=context;
		this.msg=amessage;
		hasok=true;
		hascancel=true;
		hasneutral=false;
	}
	
	/**
	 * Of the four constructors, only this one and the flag constructor can show the neutral
	 * button, whose label stays empty until setNeutralStr is called.
	 */
	public VDialog(Context context,VDialogClickListener vdlistener,VDialogNeutralListener oneutralListener,String amessage){
		dialog = new Dialog(context,R.style.mDialog);
		this.onClickListener=vdlistener;
		this.onNeutralListener=oneutralListener;
		this.context=context;
		this.msg=amessage;
		hasok=true;
		hascancel=true;
		hasneutral=true;
	}
	
	/**
	 * No listeners are set, so ok and cancel only dismiss until a listener setter is called.
	 */
	public VDialog(Context context,String amessage){
		dialog = new Dialog(context,R.style.mDialog);
		this.context=context;
		this.msg=amessage;
		hasok=true;
		hascancel=true;
	}
	
	/**
	 * Builds the view right away as well; show builds it again, so settings changed in between
	 * still apply.
	 */
	public VDialog(Context context,String amessage,boolean ok,boolean cancel,boolean neutral){
		dialog = new Dialog(context,R.style.mDialog);
		this.context=context;
		this.msg=amessage;
		hasok=ok;
		hasneutral=neutral;
		hascancel=cancel;
		onCreate(null);
	}
	
	public void setOkStr(String okStr){
		this.okString=okStr;
	}
	
	public void setCancelStr(String cancelStr){
		this.cancelString=cancelStr;
	}
	
	public void setNeutralStr(String neutralStr){
		this.neutralString=neutralStr;
	}
	
	private void setMsg(String amessage){
		this.msg=amessage;
	}

	/**
	 * Runs on every show and may run more than once; each call inflates a fresh view and
	 * reinstalls all listeners, reading msg, the labels and the three flags as they are at that
	 * moment.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		dialog.getWindow();
		View view = View.inflate(context, R.layout.dialog_custom, null);
		
		dialog.getWindow().getAttributes();
        
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		// 屏蔽返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key so it neither dismisses nor cancels the
				// dialog.
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
				
		TextView tv = (TextView)view.findViewById(R.id.tips);
		
		tv.setText(msg);
		
		Button btn_ok = (Button)view.findViewById(R.id.btn_ok);
		Button btn_neutral = (Button)view.findViewById(R.id.btn_neutral);
		Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
		btn_ok.setText(okString);
		btn_neutral.setText(neutralString);
		btn_cancel.setText(cancelString);
		
		if(hasneutral){
			btn_neutral.setVisibility(View.VISIBLE);
		}else{
			btn_neutral.setVisibility(View.GONE);
		}
		
		if(hasok){
			btn_ok.setVisibility(View.VISIBLE);
		}else{
			btn_ok.setVisibility(View.GONE);
		}
		
		if(hascancel){
			btn_cancel.setVisibility(View.VISIBLE);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button dismisses before calling its listener, so a listener may open
				// another dialog; with a null listener the click only dismisses.
				dialog.dismiss();
				if(onClickListener!=null)
					onClickListener.onConfirmListener();
			}
		});
		
		btn_neutral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(onNeutralListener!=null)
					onNeutralListener.onNeutralListener();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(onClickListener!=null)
					onClickListener.onCancelListener();
			}
		});
		dialog.setContentView(view);
		
	}
	
	/**
	 * Makes ok and cancel exclusive: setOK(true) shows ok and hides cancel, and setOK(false) does
	 * the reverse; neutral is untouched.
	 */
	public VDialog setOK(boolean isshow){
		hasok=isshow;
		hascancel=!isshow;
		return this;
	}
	
	/**
	 * Turning neutral on forces ok and cancel on as well; turning it off leaves them as they are.
	 */
	public VDialog setNeutral(boolean isshow){
		hasneutral=isshow;
		if(hasneutral){
			hasok=true;
			hascancel=true;
		}
		return this;
	}
	
	/**
	 * setCancel(true) shows cancel alone and setCancel(false) shows ok alone; either way neutral
	 * is hidden, so call setNeutral after this, not before.
	 */
	public VDialog setCancel(boolean isshow){
		hascancel=isshow;
		hasok=!isshow;
		hasneutral=false;
		return this;
	}

	protected void onStop() {
	}
	
	public void show(){
		onCreate(null);
		dialog.show();
	}
	
	public void setVDialogOnClickListener(VDialogClickListener vdialogonclicklistener){
		this.onClickListener=vdialogonclicklistener;
	}
	
	public void setVDialogNeutralListener(VDialogNeutralListener vdialogonneutralistener){
		this.onNeutralListener=vdialogonneutralistener;
	}
	
	public interface VDialogClickListener {
		public void onConfirmListener();
		public void onCancelListener();
	}
	
	public interface VDialogNeutralListener{
		public void onNeutralListener();
	}
	
	public void setMessage(String str){
		this.msg=str;
	}
	
	/**
	 * Reflects the underlying Dialog, which show creates anew in content only, not in instance.
	 */
	public boolean isShowing(){
		return dialog.isShowing();	
	}

}
