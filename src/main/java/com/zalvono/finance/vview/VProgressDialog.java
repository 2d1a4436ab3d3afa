/*
 * A progress dialog with two fixed layouts: a bar layout with a title, progress text and a
 * ProgressBar, or a circle layout with a message and a cancel button. Methods that touch one
 * style's widgets need a dialog built in that style, while setProgressMessage and setMax branch on
 * styleProcess instead. The cancel button dismisses the dialog and notifies OnCancelButtonListener
 * only after set has enabled cancelling.
 */
package com.zalvono.finance.vview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvono.finance.comp.R;

/**
 * The layout is fixed by style at construction. Bar style fills textTitle, textProgress and
 * updateprogress; circle style fills view, textMessage and cancelButton. Widgets of the other style stay
 * null.
 */
public class VProgressDialog extends Dialog implements View.OnClickListener{	
	
	Button cancelButton;
	TextView textMessage;
	View view;
	int visible = -1;
	public static final int STYLE_CIRCLE=0;
	public static final int STYLE_PROCESSBAR=1;
	public int styleProcess=STYLE_CIRCLE;
	TextView textTitle;
	View updateView;
	TextView textProgress;
	ProgressBar updateprogress;

	/**
	 * Inflates p_c_dialog a second time; textMessage and cancelButton then belong to a view that is not
	 * displayed until set() installs it.
	 */
	public VProgressDialog(Context context) {
		this(context,STYLE_CIRCLE);
		view = View.inflate(context, R.layout.p_c_dialog, null);
		textMessage = (TextView)view.findViewById(R.id.progressText2);
		cancelButton = (Button)view.findViewById(R.id.cancelBt);
		cancelButton.setOnClickListener(this);
	}
	
	public VProgressDialog(Context context,int style) {
		super(context,R.style.mDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.styleProcess=style;
		if (styleProcess == STYLE_PROCESSBAR) {
			updateView = getLayoutInflater().inflate(R.layout.update, null);
			textTitle = (TextView) updateView.findViewById(R.id.txt_progress_title);
			
			textProgress = (TextView) updateView.findViewById(R.id.txtratio);
			updateprogress = (ProgressBar)updateView.findViewById(R.id.updategress);
			setContentView(updateView);
		} else {
			view = View.inflate(context, R.layout.p_c_dialog, null);
			textMessage = (TextView) view.findViewById(R.id.progressText2);
			cancelButton = (Button) view.findViewById(R.id.cancelBt);
			cancelButton.setOnClickListener(this);
			setContentView(view);
		}
		
	}
	
	/**
	 * Needs bar style.
	 */
	public void setProgressTitle(String title){
		textTitle.setText(title);
	}
	
	public void setProgressMessage(String message){
		if (styleProcess == STYLE_PROCESSBAR) {
			textProgress.setText(message);
		} else {
			textMessage.setText(message);
		}
	}
	
	/**
	 * Needs bar style; the value is read against the maximum given to setMax.
	 */
	public void setProgress(int progress){
		updateprogress.setProgress(progress);
	}
	
	/**
	 * Ignored in circle style, where there is no bar.
	 */
	public void setMax(int max){
		if (styleProcess == STYLE_PROCESSBAR) {
			updateprogress.setMax(max);
		}
	}

	
	/**
	 * Needs circle style; state is a View visibility constant and is also kept in visible.
	 */
	public void setCancelVisible(int state){
		visible = state;
		cancelButton.setVisibility(state);
	}
	
	
	public void setContentText(String str){
		textMessage.setText(str);
	}
	
	
	/**
	 * title and indeterminate are not used. Passing false hides the cancel button, but true does
	 * not show it again once hidden. setContentView(view) installs the circle view, so with the
	 * one-argument constructor this is what makes the second inflated view the visible one.
	 */
	public void set(String title,String str,boolean indeterminate, boolean cancelable){
		this.setCancelable(cancelable);
		this.cancelable = cancelable;
		if(!cancelable){
			cancelButton.setVisibility(View.GONE);
		}		
		this.setContentText(str);
		setContentView(view);
	}
	
	
	
	public void setIcon(int icon){
	}

	@Override
	public void onClick(View v) {
		// cancelable defaults to false, so the button does nothing until set is called with true.
		if(v==cancelButton&&cancelable){
			this.dismiss();
			if(cancelButtonListener!=null){
				cancelButtonListener.onCancel();
			}
		}
		
	}

	/**
	 * Kept apart from Dialog's own cancelable setting because onClick reads this field.
	 */
	boolean cancelable;
	OnCancelButtonListener cancelButtonListener;
	
	public void setOnCancelButtonListener(OnCancelButtonListener listener){
		cancelButtonListener = listener;
	}
	
	
	public interface OnCancelButtonListener{
		public void onCancel();
	}

}
