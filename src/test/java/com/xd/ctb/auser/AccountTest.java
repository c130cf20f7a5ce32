/*
 * Drives the account screens end to end through the UI against a local server: registering with an
 * SMS code, logging in and auto-login on relaunch, login field checks, resetting the password,
 * logging out, and the settings page. The private helpers read the session user from the
 * application object under "userData", make the main screen resume again, and check which
 * title-bar buttons are visible. register chains these so a test can start from a freshly
 * registered, logged-in account. Results are confirmed in the UI and by scanning server tables.
 */
package com.xd.ctb.auser;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.xd.ctb.AppContext;
import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.asetting.RecommendActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ctbserver.Server;

import static org.junit.Assert.*;

/**
 * 注册、登录、找回密码、退出、设置
 */
public class AccountTest extends AppTest {

	private static UserData user(Activity a) {
		// The failed-login and logout tests assert this is null, so a missing "userData" entry
		// must come back as null here.
		return (UserData) ((AppContext) a.getApplication()).get("userData");
	}

	/** 从别的界面回到主界面 */
	private static void resume(Activity main) {
		// The tests check the title bar only after this pause/resume pair, so the visibility they
		// assert is what the main activity shows on resuming, not what it showed at launch.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
	}

	private static boolean shown(Activity a, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as hidden. An id missing from the
		// activity's layout throws a NullPointerException.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** 主界面：标题栏显示“我的”而不是注册、登录 */
	private static boolean showsUser(Activity main) {
		return shown(main, R.id.user) && !shown(main, R.id.register) && !shown(main, R.id.login);
	}

	/** 在主界面点注册，用短信验证码注册 account（密码同账号），直到注册界面关闭 */
	private static void register(Activity main, String account, String phone) throws Exception {
		click(main, R.id.register);
		Activity reg = next(main);
		assertTrue(reg instanceof RegisterActivity);
		type(reg, R.id.register_editText_account, account);
		// The password is the account string itself, so a user registered here logs in with its
		// account as password.
		type(reg, R.id.register_editText_password, account);
		type(reg, R.id.register_editText_phone, phone);
		click(reg, R.id.register_button_getCode);
		// The code appears on the server only after the get-code request completes, so reading it
		// straight away could give null.
		waitFor(() -> Server.lastCode(phone) != null);
		type(reg, R.id.register_editText_code, Server.lastCode(phone));
		click(reg, R.id.register_button_ok);
		// The register screen finishing is the sign that registration went through and the user is
		// logged in.
		waitFor(reg::isFinishing);
		resume(main);
	}

	@Test
	public void registerWithSmsCodeCreatesAccountAndLogsIn() throws Exception {
		Activity main = launch();
		// The account is built from the phone, e.g. phone P gives account "uP", so each distinct
		// phone gives a distinct account.
		String phone = newPhone(), account = "u" + phone;
		register(main, account, phone);
		boolean found = false;
		// Every row is scanned; found ends true if any single row has both this account and this
		// phone.
		for (Map<String, Object> u : Server.table("users"))
			found |= account.equals(u.get("account")) && phone.equals(u.get("phone"));
		assertTrue(found);
		assertEquals(account, user(main).getNickname());
		assertTrue(showsUser(main));
	}

	@Test
	public void loginSwapsButtonsAndNextStartLogsInByItself() throws Exception {
		Activity main = launch();
		// Before login the title bar must offer register and login, not the user button.
		assertFalse(showsUser(main));
		click(main, R.id.login);
		Activity login = next(main);
		type(login, R.id.login_editText_account, "lisi");
		type(login, R.id.login_editText_password, "123456");
		click(login, R.id.login_button_ok);
		waitFor(login::isFinishing);
		assertEquals("李四", user(main).getNickname());
		resume(main);
		assertTrue(showsUser(main));

		// 下次启动（新进程里没有会话用户）自动登录
		((AppContext) main.getApplication()).remove("userData");
		// The relaunch has no session user, so it can only log in from the credentials saved
		// locally by the successful login above.
		Activity again = launch();
		assertEquals("李四", user(again).getNickname());
		assertTrue(showsUser(again));
	}

	@Test
	public void loginCatchesEmptyFieldsAndShowsServersMessage() throws Exception {
		Activity main = launch();
		click(main, R.id.login);
		Activity login = next(main);
		// With the account empty the request is not sent; the account field gets an animation,
		// which the test takes as the validation cue.
		click(login, R.id.login_button_ok);
		assertNotNull(login.findViewById(R.id.login_editText_account).getAnimation());
		type(login, R.id.login_editText_account, "lisi");
		// With the account filled but the password empty, the cue moves to the password field, so
		// the account is checked first.
		click(login, R.id.login_button_ok);
		assertNotNull(login.findViewById(R.id.login_editText_password).getAnimation());

		type(login, R.id.login_editText_password, "wrong");
		click(login, R.id.login_button_ok);
		// The server's wrong-password message arrives as a toast after the request, hence the
		// polling; the screen stays open, no session user is set and no credentials are saved.
		waitFor(() -> "账号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(user(main));
		assertNull(SharedDao.getInstance().getUsernameAndPassword());
	}

	@Test
	public void findPasswordThenLoginWithTheNewOne() throws Exception {
		Activity main = launch();
		String phone = newPhone(), account = "u" + phone;
		register(main, account, phone);
		((AppContext) main.getApplication()).remove("userData");
		// Dropping the session user and resuming puts the main screen back in the logged-out state
		// so its login button can be used.
		resume(main);

		click(main, R.id.login);
		Activity login = next(main);
		click(login, R.id.login_textView_findPassword);
		Activity find = next(login);
		assertTrue(find instanceof FindPasswordActivity);
		type(find, R.id.phone, phone);
		// Clearing earlier toasts stops showedToast from matching one shown before this click.
		ShadowToast.reset();
		click(find, R.id.getCode);
		waitFor(() -> ShadowToast.showedToast("验证码已发送，请注意接收"));
		// The code is read only after the sent toast, so the server already holds it.
		type(find, R.id.code, Server.lastCode(phone));
		type(find, R.id.password, "newpass");
		click(find, R.id.ok);
		waitFor(() -> "密码设置成功".equals(toast()));

		// The login screen under the reset screen is still open and is reused; the new password
		// replaces the one set at registration.
		type(login, R.id.login_editText_account, account);
		type(login, R.id.login_editText_password, "newpass");
		click(login, R.id.login_button_ok);
		waitFor(login::isFinishing);
		assertEquals(account, user(main).getNickname());
	}

	@Test
	public void logoutFromUserCentreDropsSessionUser() throws Exception {
		// Saved credentials make launch log in automatically, so the main screen starts logged in.
		SharedDao.getInstance().putUsernameAndPassword("lisi", "123456");
		Activity main = launch();
		assertTrue(showsUser(main));
		click(main, R.id.user);
		Activity ctb = next(main);
		assertTrue(ctb instanceof CtbActivity);
		click(ctb, R.id.logout);
		// Logout asks for confirmation; only the positive button of the latest dialog carries it
		// out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(ctb::isFinishing);
		// The session user is already gone before the main screen resumes; resuming must then show
		// register and login again.
		assertNull(user(main));
		resume(main);
		assertTrue(shown(main, R.id.register) && shown(main, R.id.login) && !shown(main, R.id.user));
	}

	@Test
	public void settingsSendFeedbackCheckForUpdateAndOpenRecommend() throws Exception {
		Activity main = launch();
		click(main, R.id.setting);
		Activity settings = next(main);
		assertTrue(settings instanceof SettingsActivity);
		// The first click with empty fields must be rejected, marking the content field with an
		// animation.
		click(settings, R.id.settings_button_feedback);
		assertNotNull(settings.findViewById(R.id.settings_editText_content).getAnimation());

		// A fresh number is appended so the row in the feedback table can be matched to this run
		// alone.
		String content = "意见" + newPhone();
		type(settings, R.id.settings_editText_title, "建议");
		type(settings, R.id.settings_editText_content, content);
		click(settings, R.id.settings_button_feedback);
		waitFor(() -> "反馈已提交，谢谢！".equals(toast()));
		boolean found = false;
		for (Map<String, Object> f : Server.table("feedback"))
			found |= content.equals(f.get("content")) && "建议".equals(f.get("title"));
		assertTrue(found);

		// Reset so the up-to-date toast counts only if shown after this click.
		ShadowToast.reset();
		click(settings, R.id.settings_update);
		waitFor(() -> ShadowToast.showedToast("当前已是最新版本"));

		click(settings, R.id.settings_recommend);
		assertTrue(next(settings) instanceof RecommendActivity);
	}
}
