/*
 * Hosts the app's main screen as an ActivityGroup whose TabHost runs four child activities:
 * product list, contrast, favorites and more apps. onCreate registers the exit receiver, opens the
 * log DAO, builds the tabs and wires the menu button, and last broadcasts so the login screen
 * closes. Touching the menu button toggles a static popup of six shortcut buttons that share
 * clickListener, which starts the matching activity and dismisses the popup. The static tv_msg
 * exposes the contrast tab's message view to other classes until onDestroy clears it with the
 * other references.
 */
package com.zalvono.finance.comp.activities;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.beans.dao.ISysLogDao;
import com.zalvono.finance.comp.beans.dao.impl.SysLogDaoImpl;
import com.zalvono.finance.comp.receiver.ExitReceiver;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IndexActivity extends ActivityGroup{
	/**
	 * Selects how getTabView styles each indicator; only CONTRAST keeps its tab_message view
	 * visible.
	 */
	private enum Tab{PRODUCT,CONTRAST,FAVORITE,MORE}
	private LayoutInflater inflater;
	public TabHost tab_host;
	View tabContrastView;
	/**
	 * Static, so other classes can reach the contrast tab's message label; it points at a view of
	 * the current instance and is nulled in onDestroy.
	 */
	public static TextView tv_msg;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageButton mTvMenuTrriger;
	/**
	 * Static so the static closeSettingDialog can dismiss the popup without an instance; it stays
	 * null until the menu button is first touched, and again once the activity is destroyed.
	 */
	private static PopupWindow mPopWin;
	/**
	 * Callable from any screen; does nothing when no popup has been built yet or it is already
	 * hidden.
	 */
	public static void closeSettingDialog(){
		if (mPopWin != null && mPopWin.isShowing()) {
			mPopWin.dismiss();
		}
	}
	
    /**
     * Item ids for the options menu; onOptionsItemSelected compares getItemId() against these
     * values.
     */
    final private int MENU_EXIT = 0;
    final private int MENU_SETTING = 1;
    final private int MENU_APP_SETTING = 2;
   
	@Override   
	protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		SysUtils.setRunningState(getApplicationContext(),true);
		
		// Listens for the same EXIT_ACTION that onOptionsItemSelected broadcasts; the
		// registration is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter(Constant.EXIT_ACTION);
		mExitReceiver = new ExitReceiver();
		IndexActivity.this
				.registerReceiver(mExitReceiver, filter);
		dbHelper = new DBHelper(this);
		sysLogDao = new SysLogDaoImpl(dbHelper);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.index);
		
		// The trial background is used when the app is not charged or when isExpired returns
		// anything non-null; only one of the two checks needs to hold.
		if(!SysUtils.isCharged(getApplicationContext()) || LoginConstant.isExpired(getApplicationContext()) != null){
			RelativeLayout mIndexLayout = (RelativeLayout) findViewById(R.id.rl_bg_trial);
			mIndexLayout.setBackgroundResource(R.drawable.product_list_bg_trial);
		}
		inflater = LayoutInflater.from(this);
		
		tab_host = (TabHost) this.findViewById(R.id.edit_item_tab_host);
		// Tabs whose content is an Intent need the ActivityGroup's LocalActivityManager, so setup
		// must run before any addTab.
		tab_host.setup(this.getLocalActivityManager());
		
		View tabProductView = getTabView(R.layout.index_tab,Tab.PRODUCT);
		tabContrastView = getTabView(R.layout.index_tab,Tab.CONTRAST);
		View tabFavoriteView = getTabView(R.layout.index_tab,Tab.FAVORITE); 
		View tabMoreView = getTabView(R.layout.index_tab,Tab.MORE);
		// Only the contrast indicator keeps tab_message visible, so tv_msg is taken from that
		// view.
		tv_msg = (TextView)tabContrastView.findViewById(R.id.tab_message);
		
		Intent contrastIntent = new Intent(this, ContrastActivity.class);// 对比视图中的Activity
		
		TabHost.TabSpec ts_product = tab_host.newTabSpec("product");
		ts_product.setIndicator(tabProductView);
		ts_product.setContent(new Intent(this,ProductListActivity.class));
		tab_host.addTab(ts_product);
		
		TabHost.TabSpec ts_contrast = tab_host.newTabSpec("contrast");
		ts_contrast.setIndicator(tabContrastView);
		ts_contrast.setContent(contrastIntent);
		tab_host.addTab(ts_contrast);
		
		TabHost.TabSpec ts_favorite = tab_host.newTabSpec("favorite");
		ts_favorite.setIndicator(tabFavoriteView);
		ts_favorite.setContent(new Intent(this,FavoriteListActivity.class));
		tab_host.addTab(ts_favorite);
		
		TabHost.TabSpec ts_more = tab_host.newTabSpec("more");
		ts_more.setIndicator(tabMoreView);
		ts_more.setContent(new Intent(this,MoreAppActivity.class));
		tab_host.addTab(ts_more);
		
		// Tabs are indexed in the order added, so index 0 selects the product list.
		tab_host.setCurrentTab(0);
		
		mTvMenuTrriger = (ImageButton) findViewById(R.id.tv_menu_trriger);
		
		mTvMenuTrriger.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Hides ProductListActivity's static view on every press, whether the popup is
					// then opened or closed.
					if(ProductListActivity.mView != null)
						ProductListActivity.mView.setVisibility(View.GONE);
					// A second press while the popup is showing closes it; otherwise a new popup
					// and a new content view are built on each open.
					if(mPopWin != null && mPopWin.isShowing()){
						mPopWin.dismiss();
					}else{
						View contentView = getLayoutInflater().inflate(R.layout.win_share_setting, null);
						ImageButton btnShare = (ImageButton) contentView.findViewById(R.id.btn_menu_share);
						ImageButton btnPerfectInfo = (ImageButton) contentView.findViewById(R.id.btn_perfectinfo);
						ImageButton btnUpdate = (ImageButton) contentView.findViewById(R.id.btn_menu_update);
						ImageButton btnPay = (ImageButton) contentView.findViewById(R.id.btn_menu_pay);
						ImageButton btnFeedBack = (ImageButton) contentView.findViewById(R.id.btn_feedback);
						ImageButton btnExit = (ImageButton) contentView.findViewById(R.id.btn_menu_exit);
						
						btnShare.setOnClickListener(clickListener);
						btnPerfectInfo.setOnClickListener(clickListener);
						btnUpdate.setOnClickListener(clickListener);
						btnPay.setOnClickListener(clickListener);
						btnFeedBack.setOnClickListener(clickListener);
						btnExit.setOnClickListener(clickListener);
						mPopWin = new PopupWindow(contentView);
						mPopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						mPopWin.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
						mPopWin.showAsDropDown(mTvMenuTrriger);
						mPopWin.showAtLocation(mTvMenuTrriger, Gravity.LEFT | Gravity.TOP, (int)event.getX() - 100, (int)event.getY());
					}
				}
				// Returning false leaves the touch unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

		// 登录注册成功之后，把登录的页面销毁掉
		Intent finishLogin = new Intent(LoginActivity.FINISH_LOGIN_ACTIVITY_RECEIVER);
		// LoginActivity's FinishReceiver finishes that activity when this action arrives.
		sendBroadcast(finishLogin);
	} 
	
	private BroadcastReceiver mExitReceiver;
	/**
	 * Set to null in onDestroy along with the other references.
	 */
	private Date openTime;
	private Date closeTime;
	private DBHelper dbHelper;
	private ISysLogDao sysLogDao;
	/**
	 * Reused by saveOpenLog and saveCloseLog, each of which replaces it with a new SysLog.
	 */
	private SysLog sysLog;
	/**
	 * 添加菜单弹出框的点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_menu_share:
				// 点击分享
				intent = new Intent(IndexActivity.this, ShareMainActivity.class);
				break;
			case R.id.btn_perfectinfo:
				// 点击完善信息
				intent = new Intent(IndexActivity.this, SettingPersonActivity.class);
				break;
			case R.id.btn_menu_update:
				// 点击更新数据
				intent = new Intent(IndexActivity.this, UpdateDataActivity.class);
				break;
			case R.id.btn_menu_pay:
				// 点击在线支付
				intent = new Intent(IndexActivity.this, PayMainActivity.class);
				break;
			case R.id.btn_feedback:
				// 点击问题反馈
				intent = new Intent(IndexActivity.this,SettingSuggestFeedbackActivity.class);
				break;
			case R.id.btn_menu_exit:
				// 点击退出
				intent = new Intent(IndexActivity.this, ExitActivity.class);
				break;
			default:
				break;
			}
			// An unmatched view id leaves intent null, so nothing starts, but the popup is still
			// dismissed below.
			if (intent != null) {
				startActivity(intent);
			}
			if (mPopWin != null && mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
		}
	};

	/**
	 * Inflates a fresh copy of the given layout on each call, so each tab gets its own indicator
	 * view and tab_message child.
	 */
	private View getTabView(int id,Tab tab) {
		View view = inflater.inflate(id, null);
		
		if(tab == Tab.PRODUCT){
			view.findViewById(R.id.tab_message).setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.x_tab_product);
		}else if(tab == Tab.CONTRAST){
			view.setBackgroundResource(R.drawable.x_tab_contrast);
		}else if(tab == Tab.FAVORITE){
			view.findViewById(R.id.tab_message).setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.x_tab_favorite);
		}else if(tab == Tab.MORE){
			view.findViewById(R.id.tab_message).setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.x_tab_more);
		}
		return view;
	}
	
	// 菜单事件的拦截
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.addSubMenu(0,MENU_SETTING,0,"设置");
	    menu.addSubMenu(0,MENU_APP_SETTING,0,"应用设置");
	    menu.addSubMenu(0,MENU_EXIT,0,"退出");
	    return super.onCreateOptionsMenu(menu);
	}
		
	// 菜单点击事件的拦截
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MENU_EXIT starts nothing here; it broadcasts EXIT_ACTION, which reaches the ExitReceiver
		// registered in onCreate.
		if(item.getItemId() == MENU_EXIT){
			Intent intent = new Intent(Constant.EXIT_ACTION);
			sendBroadcast(intent);//发送退出广播
		}else if(item.getItemId() == MENU_SETTING){
			startActivity(new Intent(this, SettingMainActivity.class));
		}else if(item.getItemId() == MENU_APP_SETTING){
			startActivity(new Intent(this, SettingAppMainActivity.class));
		}

		// The result of the superclass is returned for all three items.
		return super.onOptionsItemSelected(item);
	}
		
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static fields outlive the activity, so tv_msg and the popup are cleared here to drop the
		// references to the destroyed views.
		this.unregisterReceiver(mExitReceiver);
		closeSettingDialog();
		// Clearing the static reference after dismissing it makes the next instance build a new
		// popup.
		mPopWin = null;
		tab_host = null;
		inflater = null;
		tv_msg = null;
		tabContrastView = null;
		sdf = null;
		openTime = null;
		closeTime = null;
		dbHelper = null;
		sysLogDao = null;
		sysLog = null;
	}
	
	/**
	 * Stamps a new SysLog with the current time in milliseconds and saves it through sysLogDao, so
	 * it works only between onCreate and onDestroy while the DAO is set.
	 */
	private void saveOpenLog() {
		sysLog = new SysLog();
		sysLog.setRecordTime(System.currentTimeMillis());
		sysLog.setTypeCode(SysUtils.LogTypeCode.APP_OPEN);
		sysLogDao.save(sysLog);
	}
	
	/**
	 * Same as saveOpenLog but with the APP_CLOSE type code.
	 */
	private void saveCloseLog() {
		sysLog = new SysLog();
		sysLog.setRecordTime(System.currentTimeMillis());
		sysLog.setTypeCode(SysUtils.LogTypeCode.APP_CLOSE);
		sysLogDao.save(sysLog);
	}
}
