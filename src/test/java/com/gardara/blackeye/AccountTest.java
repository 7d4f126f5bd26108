/*
 * Robolectric tests that drive the app's account screens by setting field text and clicking views,
 * then check the outcome in toasts, the stored login preferences and direct calls to the backend's
 * API. Screens are chained by hand: each test builds the next activity from the Intent the
 * previous one started and delivers results back with receiveResult. The tests rely on accounts
 * 13800000006 (user 6) and 13800000007 (user 7) with password 123456, and tests that change a
 * password sign up their own 139 number first. Backend.start runs before and Backend.settle after
 * each test, and waits for asynchronous work go through Backend.await.
 */
package com.gardara.blackeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gardara.blackeye.activity.myinfo.DetailActivity;
import com.gardara.blackeye.activity.myinfo.ForgetPwdActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.activity.myinfo.RegisterActivity;
import com.gardara.blackeye.activity.myinfo.SetPwdActivity;
import com.gardara.blackeye.activity.myinfo.UpdPwdActivity;
import com.gardara.blackeye.common.EncryptionByMD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the 我的 tab: register, log in and out, forgotten and changed password, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The MainActivity last built by openLogin, openDetail or the log-in/out test; results meant
	 * for 我的 are delivered to it with fromMain.
	 */
	private MainActivity main;
	/** What 我的 started (for its result). */
	private Intent fromMain;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.settle();
	}

	@Test
	public void registersAndTheNewAccountLogsIn() throws Exception {
		LoginActivity login = openLogin();
		RegisterActivity register = next(login, RegisterActivity.class, R.id.iv_register);
		type(register, R.id.et_phone, "13900000001");
		tap(register, R.id.iv_yanzheng, "验证码已发送，请注意查收");
		type(register, R.id.et_yzcode, Backend.smsCode("13900000001"));
		register.findViewById(R.id.btn_register).performClick();
		// Registration succeeds by opening SetPwdActivity, so the test waits for that Intent
		// instead of a toast.
		Backend.await(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent toSetPwd = shadowOf(register).getNextStartedActivity();
		SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, toSetPwd).setup().get();
		type(setPwd, R.id.et_pwd, "abc123");
		type(setPwd, R.id.et_pwdConfirm, "abc123");
		setPwd.findViewById(R.id.btn_confirm).performClick();
		Backend.await(setPwd::isFinishing);
		// The two screens were built separately, so setPwd's result code is handed to register by
		// hand; register must then close as well.
		shadowOf(register).receiveResult(toSetPwd, shadowOf(setPwd).getResultCode(), null);
		assertTrue(register.isFinishing());

		logIn(login, "13900000001", "abc123");
		// The uid stored by the app must equal the user_id the login endpoint returns for the same
		// phone and MD5 password.
		assertEquals(Backend.post("api/login.php", "tel=13900000001&passwd=" + md5("abc123")).getString("user_id"),
				prefs().getString("uid", ""));
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		RegisterActivity register = next(openLogin(), RegisterActivity.class, R.id.iv_register);
		tap(register, R.id.iv_yanzheng, "手机号码不能为空");
		// Ten digits, one short of a mobile number.
		type(register, R.id.et_phone, "1390000000");
		tap(register, R.id.iv_yanzheng, "手机号码格式错误");
		// 13800000006 is an existing account.
		type(register, R.id.et_phone, "13800000006");
		tap(register, R.id.iv_yanzheng, "该手机号已注册");
		type(register, R.id.et_phone, "13900000002");
		tap(register, R.id.iv_yanzheng, "验证码已发送，请注意查收");
		String code = Backend.smsCode("13900000002");
		tap(register, R.id.btn_register, "验证码不能为空");
		// Any six digits but the real code: 111111 if the code is 000000, otherwise 000000.
		type(register, R.id.et_yzcode, code.equals("000000") ? "111111" : "000000");
		tap(register, R.id.btn_register, "验证码错误");
		// A wrong code must not open the password screen.
		assertEquals(null, shadowOf(register).getNextStartedActivity());
		type(register, R.id.et_yzcode, code);
		register.findViewById(R.id.btn_register).performClick();
		Backend.await(() -> shadowOf(register).peekNextStartedActivity() != null);
		SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		// Each case is password, confirmation and the expected toast; the screen must stay open
		// after each.
		String[][] cases = { { "abc123", "abc124", "两次密码不一致" }, { "abc12", "abc12", "密码长度最小6位" } };
		for (String[] c : cases) {
			type(setPwd, R.id.et_pwd, c[0]);
			type(setPwd, R.id.et_pwdConfirm, c[1]);
			tap(setPwd, R.id.btn_confirm, c[2]);
			assertFalse(setPwd.isFinishing());
		}
	}

	@Test
	public void logsInAndOutFromMyTab() throws Exception {
		// logged in from 星光大道's camera icon, 我的 shows the user and logs out
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.tab_my).performClick();
		// 我的 is opened first, then 星光大道, whose camera icon starts login while logged out.
		main.findViewById(R.id.tab_xgdd).performClick();
		main.findViewById(R.id.iv_camera).performClick();
		LoginActivity camera = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Pausing main before the login and resuming it after gives it and its fragments an
		// onResume that sees the stored login.
		controller.pause();
		logIn(camera, "13800000006", "123456");
		controller.resume();
		main.findViewById(R.id.tab_my).performClick();
		String note = Backend.post("api/user_info.php", "user_id=6").getString("user_introduce");
		// the feed's rows hold a tv_description too
		TextView description = (TextView) Backend.page((ViewPager) main.findViewById(R.id.main_pager), 3).findViewById(R.id.tv_description);
		// The profile arrives asynchronously; the wait ends once the text matches the backend's
		// introduction.
		Backend.await(() -> description.getText().toString().equals(note));
		assertTrue(description.isShown());
		main.findViewById(R.id.iv_zhuxiao).performClick();
		assertEquals("未登录", text(main, R.id.tv_login));
		assertFalse(description.isShown());

		// openLogin builds a new MainActivity into main, so the rest of the test works on that
		// fresh, logged-out instance.
		LoginActivity login = openLogin();
		logIn(login, "13800000007", "123456");
		// Hands login's result to main as the system would when login closes.
		shadowOf(main).receiveResult(fromMain, shadowOf(login).getResultCode(), null);
		String name = Backend.post("api/user_info.php", "user_id=7").getString("user_name");
		TextView label = (TextView) main.findViewById(R.id.tv_login);
		Backend.await(() -> main.findViewById(R.id.iv_zhuxiao).getVisibility() == View.VISIBLE);
		// An account with an empty user_name is expected to show its phone number.
		assertEquals(name.isEmpty() ? "13800000007" : name, label.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_grzl).getVisibility());

		main.findViewById(R.id.iv_zhuxiao).performClick();
		assertEquals("未登录", label.getText().toString());
		// Logout leaves the profile area INVISIBLE, so it keeps its space.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_grzl).getVisibility());
		// Defaults of true and "x" make these checks fail if the keys were removed rather than set
		// to false and "".
		assertFalse(prefs().getBoolean("is_login", true));
		assertEquals("", prefs().getString("uid", "x"));
	}

	@Test
	public void loginRefusesBadInput() throws Exception {
		LoginActivity login = openLogin();
		tap(login, R.id.btn_login, "请输入手机号码");
		type(login, R.id.et_phone, "13800000007");
		tap(login, R.id.btn_login, "请输入密码");
		// 654321 is not the account's password, which is 123456.
		type(login, R.id.et_passwd, "654321");
		tap(login, R.id.btn_login, "密码错误");
		assertFalse(login.isFinishing());
		// A refused login must not store a logged-in state.
		assertFalse(prefs().getBoolean("is_login", false));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		// A fresh account, so the password change leaves the shared accounts untouched.
		signUp("13900000003", "abc123");
		ForgetPwdActivity forget = next(openLogin(), ForgetPwdActivity.class, R.id.iv_forget);
		type(forget, R.id.et_phone, "13900000003");
		tap(forget, R.id.iv_yanzheng, "验证码已发送，请注意查收");
		type(forget, R.id.et_yzcode, Backend.smsCode("13900000003"));
		type(forget, R.id.et_newpwd, "new456");
		type(forget, R.id.et_newpwdConfirm, "new456");
		tap(forget, R.id.btn_confirm, "密码修改成功");
		Backend.await(forget::isFinishing);
		// The new password must work and the old one must not.
		assertTrue(logsIn("13900000003", "new456"));
		assertFalse(logsIn("13900000003", "abc123"));
	}

	@Test
	public void forgottenPasswordRefusesUnknownPhoneAndWrongCode() throws Exception {
		ForgetPwdActivity forget = next(openLogin(), ForgetPwdActivity.class, R.id.iv_forget);
		type(forget, R.id.et_phone, "13900000099");
		tap(forget, R.id.iv_yanzheng, "手机号未注册");
		type(forget, R.id.et_phone, "13800000007");
		tap(forget, R.id.iv_yanzheng, "验证码已发送，请注意查收");
		// Same wrong-code choice as in the register test.
		type(forget, R.id.et_yzcode, Backend.smsCode("13800000007").equals("000000") ? "111111" : "000000");
		type(forget, R.id.et_newpwd, "new456");
		type(forget, R.id.et_newpwdConfirm, "new456");
		tap(forget, R.id.btn_confirm, "验证码错误");
		assertFalse(forget.isFinishing());
		// The refused attempt must leave the old password working.
		assertTrue(logsIn("13800000007", "123456"));
	}

	@Test
	public void profileIsShownEditedAndShownAgain() throws Exception {
		// Read before opening the screen, to compare with the fields it fills.
		JSONObject info = Backend.post("api/user_info.php", "user_id=6");
		DetailActivity detail = openDetail("13800000006", "6");
		assertEquals(info.getString("user_name"), text(detail, R.id.et_nickname));
		assertEquals(info.getString("user_introduce"), text(detail, R.id.et_introduce));
		assertEquals(info.getString("user_horoscope"), text(detail, R.id.tv_horoscope));
		assertEquals(info.getString("user_bloodtype"), text(detail, R.id.tv_bloodtype));

		type(detail, R.id.et_nickname, "航航");
		type(detail, R.id.et_introduce, "换了新的简介");
		// The last entries of the backend's horoscope and blood type lists are chosen.
		String horoscope = choose(detail, R.id.tv_horoscope, info.getJSONArray("xzlist"));
		String blood = choose(detail, R.id.tv_bloodtype, info.getJSONArray("xxlist"));
		detail.findViewById(R.id.btn_save).performClick();
		Backend.await(detail::isFinishing);
		JSONObject saved = Backend.post("api/user_info.php", "user_id=6");
		assertEquals("航航", saved.getString("user_name"));
		assertEquals("换了新的简介", saved.getString("user_introduce"));
		assertEquals(horoscope, saved.getString("user_horoscope"));
		assertEquals(blood, saved.getString("user_bloodtype"));

		// main here is the instance openDetail built; after DetailActivity's result it must show
		// the new nickname and introduction.
		shadowOf(main).receiveResult(fromMain, shadowOf(detail).getResultCode(), null);
		Backend.await(() -> text(main, R.id.tv_login).equals("航航"));
		assertEquals("换了新的简介", text(main, R.id.tv_description));
	}

	@Test
	public void changesPasswordFromProfile() throws Exception {
		// A fresh account, since the test changes its password.
		String uid = signUp("13900000004", "abc123");
		UpdPwdActivity upd = next(openDetail("13900000004", uid), UpdPwdActivity.class, R.id.rl_updpwd);
		type(upd, R.id.et_pwdOld, "abc123");
		type(upd, R.id.et_pwdNew, "xyz789");
		upd.findViewById(R.id.btn_confirm).performClick();
		Backend.await(upd::isFinishing);
		assertTrue(logsIn("13900000004", "xyz789"));
		assertFalse(logsIn("13900000004", "abc123"));
	}

	@Test
	public void changePasswordRefusesBadInput() throws Exception {
		UpdPwdActivity upd = next(openDetail("13800000007", "7"), UpdPwdActivity.class, R.id.rl_updpwd);
		// Each case is old password, new password and the expected toast.
		String[][] cases = { { "", "xyz789", "原密码不能为空" }, { "123456", "", "新密码不能为空" },
				{ "12345", "xyz789", "原密码长度最小6位" }, { "1234567890123", "xyz789", "原密码长度最多12位" },
				{ "123456", "xyz78", "新密码长度最小6位" }, { "123456", "xyz78901234567", "新密码长度最多12位" },
				{ "654321", "xyz789", "原密码错误" } };
		for (String[] c : cases) {
			type(upd, R.id.et_pwdOld, c[0]);
			type(upd, R.id.et_pwdNew, c[1]);
			tap(upd, R.id.btn_confirm, c[2]);
		}
		assertFalse(upd.isFinishing());
		// None of the refused attempts may change the password.
		assertTrue(logsIn("13800000007", "123456"));
	}

	/** MainActivity on 我的, not logged in; taps the header. */
	private LoginActivity openLogin() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		main.findViewById(R.id.ll_maininfo).performClick();
		fromMain = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, fromMain).setup().get();
	}

	/** Logged in as LoginActivity leaves it; 我的 fetches the profile; taps the profile area. */
	private DetailActivity openDetail(String phone, String uid) throws Exception {
		Backend.logIn(uid, phone);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		// The profile area becomes visible asynchronously, after which it is clicked.
		Backend.await(() -> main.findViewById(R.id.ll_grzl).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.ll_grzl).performClick();
		fromMain = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(DetailActivity.class, fromMain).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls, int button) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the button opened some other screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void logIn(LoginActivity login, String phone, String passwd) throws Exception {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_passwd, passwd);
		login.findViewById(R.id.btn_login).performClick();
		// A successful login closes the screen; the result code and stored is_login are then
		// checked.
		Backend.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(prefs().getBoolean("is_login", false));
	}

	/** Picks the list's last choice in the dialog the field opens. */
	private static String choose(Activity a, int field, JSONArray list) throws Exception {
		a.findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Assumes the dialog lists the same entries as the JSON array, in the same order, so the
		// last item and the last name match.
		shadowOf(dialog).clickOnItem(list.length() - 1);
		String name = list.getJSONObject(list.length() - 1).getString("name");
		assertEquals(name, text(a, field));
		return name;
	}

	/** Clicks and waits for the toast. */
	private static void tap(Activity a, int button, String toast) throws Exception {
		// Reset first, so a toast from an earlier step cannot end the wait.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The same preferences file the app reads its login state from through
		// BaseActivity.PREFS_NAME.
		return RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String md5(String passwd) {
		return EncryptionByMD5.getMD5(passwd.getBytes());
	}

	private static boolean logsIn(String phone, String passwd) throws Exception {
		// Tries the credentials straight on the backend, leaving the app's stored login alone;
		// recode "0" counts as success.
		return Backend.post("api/login.php", "tel=" + phone + "&passwd=" + md5(passwd)).getString("recode").equals("0");
	}

	/** A new account made straight on the backend; returns its user_id. */
	private static String signUp(String phone, String passwd) throws Exception {
		// Requests a code, verifies it with the one Backend.smsCode gives, then signs up with the
		// MD5 of the password.
		Backend.post("api/sms_get.php", "phone=" + phone + "&tag=0");
		Backend.post("api/sms_auth.php", "phone=" + phone + "&tag=0&smscode=" + Backend.smsCode(phone));
		return Backend.post("api/signup.php", "phone=" + phone + "&passwd=" + md5(passwd)).getString("user_id");
	}
}
