/*
 * Drives the account screens reached from the main screen's menus: person and company info,
 * password change, mobile rebinding, feedback with a service call, the options menu with app
 * settings and help, and SMS sharing. Each test logs in a fresh StubServer user and walks the
 * screens with open, menu, type and clickToast, checking both the toast and what the server side
 * recorded in the user's fields, log, feedbacks and shares. Contacts supplies the row that the
 * contacts picker returns, and the last test checks that rejected input leaves the server's
 * records untouched.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weibo.net.Weibo;
import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.LoginActivity;
import com.zalvono.finance.comp.activities.PayMainActivity;
import com.zalvono.finance.comp.activities.SettingAppHelpActivity;
import com.zalvono.finance.comp.activities.SettingAppMainActivity;
import com.zalvono.finance.comp.activities.SettingMainActivity;
import com.zalvono.finance.comp.activities.SettingPersonActivity;
import com.zalvono.finance.comp.activities.SettingSuggestFeedbackActivity;
import com.zalvono.finance.comp.activities.ShareMainActivity;
import com.zalvono.finance.comp.activities.UpdateDataActivity;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.stub.StubServer;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 7: the settings screens, feedback, SMS share, help and the service call, each reached from
 * the main screen's menus as a user reaches them, against the server's stand-in.
 */
public class SettingsTest extends AppTest {

	/** A contact with one phone number, for the contacts picker. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, selection and order, and returns one row in whatever projection is
		 * asked for; MatrixCursor needs the row length to match, so exactly one column is
		 * expected.
		 */
		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			// The SMS screen strips the prefix, spaces and dashes, so this number appears as
			// 13900000002.
			c.addRow(new Object[] { "+86 139-0000-0002" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private SettingPersonActivity personSettings(StubServer.User user) throws Exception {
		// Opens person settings through the main screen's menu button after logging in.
		return menu(loginAs(user), R.id.btn_perfectinfo);
	}

	private static Activity personInfo(SettingPersonActivity person) throws Exception {
		final Activity info = open(person, R.id.btn_person_info);
		// The info loads asynchronously; a checked gender radio and a filled score appear only
		// once it has loaded.
		await(() -> ((RadioButton) info.findViewById(R.id.rb_man)).isChecked()
				|| ((RadioButton) info.findViewById(R.id.rb_woman)).isChecked());
		await(() -> text(info, R.id.tv_score).length() > 0);
		return info;
	}

	private static Activity companyInfo(SettingPersonActivity person) throws Exception {
		final Activity com = open(person, R.id.btn_company);
		// The name field's tag is set when the company data arrives, which marks the screen as
		// ready.
		await(() -> com.findViewById(R.id.et_com_name).getTag() != null);
		return com;
	}

	@Test
	public void personInfoShowsTheScoreAndSavesWhatTheNextVisitReads() throws Exception {
		StubServer.User user = newUser();
		user.score = 120;
		SettingPersonActivity person = personSettings(user);
		Activity info = personInfo(person);
		assertEquals("120", text(info, R.id.tv_score));
		type(info, R.id.et_name, "张三");
		type(info, R.id.et_area, "北京");
		type(info, R.id.et_birthday, "1980-05-06");
		type(info, R.id.et_email, "zs@example.com");
		// An 18-character ID ending in X; the bad-input test shows that 16 digits are refused.
		type(info, R.id.et_id_number, "11010519800506123X");
		((RadioButton) info.findViewById(R.id.rb_man)).setChecked(true);
		assertEquals("用户信息修改成功", clickToast(info, R.id.btn_save));

		Activity again = personInfo(person);
		assertEquals("张三|北京|1980-05-06|zs@example.com|11010519800506123X|true",
				text(again, R.id.et_name) + "|" + text(again, R.id.et_area) + "|" + text(again, R.id.et_birthday)
						+ "|" + text(again, R.id.et_email) + "|" + text(again, R.id.et_id_number) + "|"
						+ ((RadioButton) again.findViewById(R.id.rb_man)).isChecked());
		// Choosing the male radio is sent to the server as genderCode "1".
		assertEquals("1", user.info.getString("genderCode"));
	}

	@Test
	public void companyInfoPicksACompanyAndSavesItsNumbers() throws Exception {
		StubServer.User user = newUser();
		SettingPersonActivity person = personSettings(user);
		Activity com = companyInfo(person);
		com.findViewById(R.id.et_com_name).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Item 1 of the company list maps to code DR, which is stored both locally and on the
		// server user.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(com, R.id.et_qualification_num, "12345678901234567890");
		type(com, R.id.et_exhibition_num, "ZY201400000000000AB1");
		type(com, R.id.et_work_date, "2010-03-01");
		assertEquals("公司信息修改成功", clickToast(com, R.id.btn_save));
		assertEquals("DR", LoginConstant.companyCode);
		assertEquals("DR", user.company);

		Activity again = companyInfo(person);
		assertEquals("德润人寿保险有限公司|12345678901234567890|ZY201400000000000AB1|2010-03-01",
				text(again, R.id.et_com_name) + "|" + text(again, R.id.et_qualification_num) + "|"
						+ text(again, R.id.et_exhibition_num) + "|" + text(again, R.id.et_work_date));
	}

	@Test
	public void saveWhileTheInfoIsNotLoadedSaysSo() throws Exception {
		StubServer.User user = newUser();
		SettingPersonActivity person = personSettings(user);
		// Changing the account on the server side after login means the info request no longer
		// finds the user, so nothing loads.
		user.account = user.phone = newPhone(); // changed elsewhere: the info no longer loads
		Activity info = open(person, R.id.btn_person_info);
		click(info, R.id.btn_save);
		assertEquals("用户信息尚未获取，请稍后再试！", lastToast());
		Activity com = open(person, R.id.btn_company);
		click(com, R.id.btn_save);
		// The company screen has nothing selected, so its save asks for a company before any other
		// check.
		assertEquals("请选择公司！", lastToast());
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndTheNewOneLogsInAutomatically() throws Exception {
		StubServer.User user = newUser();
		SettingPersonActivity person = menu(loginRemembered(user), R.id.btn_perfectinfo);
		Activity pw = open(person, R.id.btn_modify_password);
		type(pw, R.id.et_old_password, "wrong99");
		type(pw, R.id.et_password, "xyz789");
		type(pw, R.id.et_confirm_password, "xyz789");
		// A wrong old password yields the server's -41 code, shown through ErrorMap's message.
		assertEquals(new ErrorMap().get("-41"), clickToast(pw, R.id.btn_ok));
		type(pw, R.id.et_old_password, PASSWORD);
		assertEquals("设置密码成功！", clickToast(pw, R.id.btn_ok));
		// The server stores the new password AES-encrypted, matching what the app sends.
		assertEquals(AES.getInstance().encrypt("xyz789".getBytes()), user.password);

		// the next start logs in by itself, with the new password
		int logins = user.log.size();
		assertStarts(IndexActivity.class, nextStarted(launch()));
		assertEquals("login -21", user.log.get(logins));
	}

	@Test
	public void weiboUserMayNotChangeThePassword() throws Exception {
		StubServer.User user = newUser();
		user.uid = "wb" + user.phone;
		// The next Weibo login returns this uid; it is reset to null right after so that later
		// logins are unaffected.
		Weibo.setNextUid(user.uid);
		LoginActivity login = launch();
		IndexActivity index = follow(open(login, R.id.btn_logoSinaweibo), IndexActivity.class);
		Weibo.setNextUid(null);
		SettingPersonActivity person = menu(index, R.id.btn_perfectinfo);
		assertEquals("您当前使用新浪微博帐号登录，无法修改密码！", clickToast(person, R.id.btn_modify_password));
		// The refusal starts no password screen.
		assertNull(shadowOf(person).getNextStartedActivity());
	}

	@Test
	public void mobileRebindsWithItsCode() throws Exception {
		StubServer.User user = newUser();
		SettingPersonActivity person = personSettings(user);
		Activity bind = open(person, R.id.btn_bind_mobile);
		assertEquals("绑定的手机号：" + user.phone, text(bind, R.id.tv_mobile));
		Activity reset = open(bind, R.id.btn_bind_mobile);
		String mobile = newPhone();
		type(reset, R.id.et_mobile, mobile);
		assertEquals("短信已发送！", clickToast(reset, R.id.btn_send_validate_code));
		// Appending "0" to the four-digit code the server issued makes it wrong.
		type(reset, R.id.et_validate_code, server.code(mobile, 4) + "0");
		assertEquals("验证码输入错误", clickToast(reset, R.id.btn_save));
		type(reset, R.id.et_validate_code, server.code(mobile, 4));
		assertEquals("绑定成功！", clickToast(reset, R.id.btn_save));
		// A successful bind updates both the local phone and the server user.
		assertEquals(mobile, LoginConstant.phone);
		assertEquals(mobile, user.phone);
		assertEquals("绑定的手机号：" + mobile, text(open(person, R.id.btn_bind_mobile), R.id.tv_mobile));
	}

	@Test
	public void feedbackReachesTheServerAndTheServiceButtonCalls() throws Exception {
		StubServer.User user = newUser();
		Activity fb = menu(loginAs(user), R.id.btn_feedback);
		click(fb, R.id.btn_tel);
		Intent call = shadowOf(fb).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent targets Constant.TEL_NUMBER directly.
		assertEquals("tel:" + Constant.TEL_NUMBER, call.getDataString());

		type(fb, R.id.et_msg, "计算器的年龄选不到 65 岁");
		type(fb, R.id.et_tel, "01012345678");
		assertEquals("反馈信息已发送！", clickToast(fb, R.id.btn_send));
		JSONObject sent = server.feedbacks.get(server.feedbacks.size() - 1);
		// The feedback is sent with the logged-in account as userName.
		assertEquals("计算器的年龄选不到 65 岁|01012345678|" + user.account,
				sent.getString("content") + "|" + sent.getString("tel") + "|" + sent.getString("userName"));
		assertTrue(fb.isFinishing());
	}

	@Test
	public void optionsMenuOpensSettingsAndAppSettingsWithTheHelp() throws Exception {
		IndexActivity index = loginAs(newUser());
		RoboMenu menu = new RoboMenu(index);
		index.onCreateOptionsMenu(menu);
		assertEquals("设置|应用设置|退出", menu.getItem(0).getTitle() + "|" + menu.getItem(1).getTitle() + "|"
				+ menu.getItem(2).getTitle());

		index.onOptionsItemSelected(menu.getItem(0));
		Intent settings = nextStarted(index);
		// The same settings intent starts two fresh screens, one per button, so each open begins
		// from a clean screen.
		assertTrue(open(start(SettingMainActivity.class, settings), R.id.btn_person_setting) instanceof SettingPersonActivity);
		assertTrue(open(start(SettingMainActivity.class, settings), R.id.btn_suggest_feedback) instanceof SettingSuggestFeedbackActivity);

		index.onOptionsItemSelected(menu.getItem(1));
		SettingAppMainActivity app = start(SettingAppMainActivity.class, nextStarted(index));
		click(app, R.id.btn_pay);
		assertStarts(PayMainActivity.class, nextStarted(app));
		click(app, R.id.btn_update_data);
		assertStarts(UpdateDataActivity.class, nextStarted(app));
		SettingAppHelpActivity help = (SettingAppHelpActivity) open(app, R.id.btn_help);
		ExpandableListView elv = (ExpandableListView) help.findViewById(R.id.elv);
		assertEquals(13, elv.getExpandableListAdapter().getGroupCount());
		// Group 12 is the last of the 13 help groups.
		TextView last = (TextView) elv.getExpandableListAdapter().getChildView(12, 0, true, null, elv);
		assertEquals(help.getString(R.string.help_suggest_feedback_content), last.getText().toString());
	}

	@Test
	public void smsShareSendsTheLoginsShareTextToTypedAndPickedMobiles() throws Exception {
		StubServer.User user = newUser();
		ShareMainActivity share = menu(loginAs(user), R.id.btn_menu_share);
		Activity sms = open(share, R.id.btn_share_msg);
		assertEquals(LoginConstant.smsShareDefaultContent, text(sms, R.id.et_msg));
		// The default share text is filled in from the login and includes the user's own phone.
		assertTrue(text(sms, R.id.et_msg).contains(user.phone));

		type(sms, R.id.et_mobile, "13900000001");
		click(sms, R.id.btn_choose_contactor);
		Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The provider is registered under the contacts authority before the result is delivered,
		// so the screen's lookup finds the row.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		shadowOf(sms).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
		// A picked number is appended after the typed one, separated by a comma.
		assertEquals("13900000001,13900000002", text(sms, R.id.et_mobile));

		assertEquals("分享短信已发送！", clickToast(sms, R.id.btn_send));
		JSONObject sent = server.shares.get(server.shares.size() - 1);
		assertEquals("13900000001,13900000002|" + user.account, sent.getString("mobiles") + "|" + sent.getString("userAccount"));
		assertEquals(LoginConstant.smsShareDefaultContent, sent.getString("content"));
	}

	@Test
	public void formsRefuseBadInputAndSendNothing() throws Exception {
		StubServer.User user = newUser();
		SettingPersonActivity person = personSettings(user);
		Activity info = personInfo(person);
		type(info, R.id.et_email, "zs@example");
		assertEquals("邮箱格式不正确！", clickToast(info, R.id.btn_save));
		type(info, R.id.et_email, "");
		type(info, R.id.et_id_number, "1101051980050612");
		assertEquals("身份证格式不正确！", clickToast(info, R.id.btn_save));
		// A birthday with a time part does not parse, so the date picker opens at the current
		// year.
		type(info, R.id.et_birthday, "1980-05-06 08:00:00"); // the picker takes no time: it starts at today
		info.findViewById(R.id.et_birthday).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR),
				((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getDatePicker().getYear());

		Activity com = companyInfo(person);
		type(com, R.id.et_qualification_num, "1234567890123456789");
		assertEquals("资格证号必须为20位数字！", clickToast(com, R.id.btn_save));
		type(com, R.id.et_qualification_num, "");
		type(com, R.id.et_exhibition_num, "ZY-01400000000000AB1");
		assertEquals("展业证号必须为20位数字或字母！", clickToast(com, R.id.btn_save));
		// Only the login reached the server; none of the refused saves were sent.
		assertEquals("[login -21]", user.log.toString());

		Activity pw = open(person, R.id.btn_modify_password);
		type(pw, R.id.et_old_password, PASSWORD);
		type(pw, R.id.et_password, "xyz789");
		type(pw, R.id.et_confirm_password, "xyz788");
		assertEquals("两次输入密码不一致！", clickToast(pw, R.id.btn_ok));

		int feedbacks = server.feedbacks.size();
		// A new main screen reuses the current login state to reach the feedback and share menus.
		IndexActivity index = start(IndexActivity.class, new Intent());
		Activity fb = menu(index, R.id.btn_feedback);
		type(fb, R.id.et_msg, "你好");
		type(fb, R.id.et_tel, "123456");
		// A 6-character phone fails the 7 to 12 character rule before the message is checked.
		assertEquals("联系方式应该为7-12个字符！", clickToast(fb, R.id.btn_send));
		type(fb, R.id.et_msg, "");
		type(fb, R.id.et_tel, "1234567");
		assertEquals("请添加反馈信息", clickToast(fb, R.id.btn_send));

		int shares = server.shares.size();
		Activity sms = open(menu(index, R.id.btn_menu_share), R.id.btn_share_msg);
		assertEquals("请输入或选择手机号！", clickToast(sms, R.id.btn_send));
		// The counts and the stored password are unchanged, so none of the refused forms sent
		// anything.
		assertEquals(feedbacks + "|" + shares + "|" + AES.getInstance().encrypt(PASSWORD.getBytes()),
				server.feedbacks.size() + "|" + server.shares.size() + "|" + user.password);
	}
}
