/*
 * Exercises the security centre reached from the user centre: changing the bound phone, changing
 * the login password and logging in with it, adding then changing the pay password, and setting an
 * email. Each test creates a server user with newUser, opens screens through UserDataTest.open,
 * submits a form and waits for the screen to finish. It then checks the server record through
 * UserDataTest.user and the security-centre labels after back hands over the result.
 */
package com.xd.ctb.auser;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.xd.ctb.AppContext;
import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.base.selfview.MAlertDialog;
import com.xd.ctb.entity.UserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ctbserver.Server;

import static com.xd.ctb.acircle.CircleTest.back;
import static com.xd.ctb.auser.UserCentreTest.newUser;
import static com.xd.ctb.auser.UserCentreTest.openCentre;
import static com.xd.ctb.auser.UserDataTest.open;
import static com.xd.ctb.auser.UserDataTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 安全中心：改手机、改登录密码、加/改支付密码、设邮箱
 */
public class SecurityTest extends AppTest {

	@Test
	public void changePhone() throws Exception {
		String phone = newPhone(), fresh = newPhone();
		newUser(phone);
		// open is used twice: first the security centre from the user centre, then a sub-screen
		// from it.
		final Activity safe = open(openCentre(phone), R.id.safecenter);
		Activity upd = open(safe, R.id.safeCenter_Layout_bind_phone);
		type(upd, R.id.update_phone_editText_newPhone, fresh);
		click(upd, R.id.update_phone_button_getCode);
		// The code for a phone change goes to the new number, so the wait polls that number.
		waitFor(() -> Server.lastCode(fresh) != null);
		type(upd, R.id.update_phone_editText_code, Server.lastCode(fresh));
		// The login password set by newUser confirms the change.
		type(upd, R.id.update_phone_editText_password, "123456");
		click(upd, R.id.update_phone_button_ok);
		waitFor(() -> upd.isFinishing());
		assertEquals("修改成功", toast());
		// user is called with the original phone yet must now report the new one.
		assertEquals(fresh, user(phone).get("phone"));
		back(safe, upd);
		// Only the part from index 7 onward is compared, so a masked label passes if it ends with
		// those digits; for an 11-digit number that is the last four.
		waitFor(() -> text(safe, R.id.safeManage_textView_bind_phone).endsWith(fresh.substring(7)));
	}

	@Test
	public void changeLoginPasswordThenLogIn() throws Exception {
		String phone = newPhone();
		newUser(phone);
		Activity safe = open(openCentre(phone), R.id.safecenter);
		Activity upd = open(safe, R.id.safeCenter_Layout_login_password);
		// 原密码不对：显示服务器的提示，界面不关
		type(upd, R.id.update_password_editText_oldPassword, "000000");
		type(upd, R.id.update_password_editText_newPassword, "abc789");
		type(upd, R.id.update_password_editText_newPassword2, "abc789");
		click(upd, R.id.update_password_button_ok);
		// The error is shown in an MAlertDialog, not a toast; the test waits until that is the
		// latest dialog before reading it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MAlertDialog);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_show_error_textView).contains("原密码错误"));
		assertFalse(upd.isFinishing());
		// Only the old password is retyped; both new-password fields keep their values.
		type(upd, R.id.update_password_editText_oldPassword, "123456");
		click(upd, R.id.update_password_button_ok);
		waitFor(() -> upd.isFinishing());
		assertEquals("修改成功", toast());
		// 重新启动：保存的旧密码自动登录不上，用新密码登录
		Activity main = launch();
		// isShown needs the view and its parents visible, so a shown login button proves the old
		// saved password no longer logs in.
		assertTrue(main.findViewById(R.id.login).isShown());
		click(main, R.id.login);
		final Activity login = next(main);
		type(login, R.id.login_editText_account, phone);
		type(login, R.id.login_editText_password, "abc789");
		click(login, R.id.login_button_ok);
		waitFor(() -> login.isFinishing());
		// newUser registers with the phone as account, so the logged-in user's phone matches it.
		assertEquals(phone, ((UserData) ((AppContext) RuntimeEnvironment.getApplication()).get("userData")).getPhone());
	}

	@Test
	public void addThenChangePayPassword() throws Exception {
		String phone = newPhone();
		newUser(phone);
		final Activity safe = open(openCentre(phone), R.id.safecenter);
		// With no pay password the row offers adding; once one is bound it offers changing.
		assertEquals("添加", text(safe, R.id.txt_safe_zfpwd_modify));
		Activity add = open(safe, R.id.safeCenter_Layout_pay_password);
		assertTrue(add instanceof AddPasswordActivity);
		type(add, R.id.add_password_editText_loginPassword, "123456");
		type(add, R.id.add_password_editText_newPassword, "112233");
		type(add, R.id.add_password_editText_newPassword2, "112233");
		click(add, R.id.add_password_button_ok);
		waitFor(() -> add.isFinishing());
		assertEquals("绑定成功", toast());
		back(safe, add);
		waitFor(() -> "修改".equals(text(safe, R.id.txt_safe_zfpwd_modify)));
		// 再点是修改支付密码
		Activity upd = open(safe, R.id.safeCenter_Layout_pay_password);
		// The change screen must get modify_type 1; -1 only appears if the extra is missing.
		assertEquals(1, upd.getIntent().getIntExtra("modify_type", -1));
		type(upd, R.id.update_password_editText_oldPassword, "112233");
		type(upd, R.id.update_password_editText_newPassword, "445566");
		type(upd, R.id.update_password_editText_newPassword2, "445566");
		click(upd, R.id.update_password_button_ok);
		waitFor(() -> upd.isFinishing());
		// Changing the pay password leaves the login password unchanged.
		assertEquals("445566", user(phone).get("pay_password"));
		assertEquals("123456", user(phone).get("password"));
	}

	@Test
	public void setEmail() throws Exception {
		final String phone = newPhone();
		newUser(phone);
		final Activity safe = open(openCentre(phone), R.id.safecenter);
		Activity upd = open(safe, R.id.safeCenter_Layout_safe_mail);
		type(upd, R.id.update_email_editText_newEmail, "driver@example.com");
		// newUser already sent a code to this phone, so old holds it and the wait spots the newly
		// sent one.
		final String old = Server.lastCode(phone);
		click(upd, R.id.update_email_button_getCode);
		waitFor(() -> !Server.lastCode(phone).equals(old));
		type(upd, R.id.update_email_editText_code, Server.lastCode(phone));
		type(upd, R.id.update_email_editText_password, "123456");
		click(upd, R.id.update_email_button_ok);
		waitFor(() -> upd.isFinishing());
		assertEquals("修改成功", toast());
		back(safe, upd);
		// The label masks the mailbox name, keeping its first two characters before the stars.
		waitFor(() -> "安全邮箱：dr****@example.com".equals(text(safe, R.id.safeManage_textView_safe_mail)));
		assertEquals("修改", text(safe, R.id.txt_safe_email_modify));
	}

	/**
	 * Reads a TextView inside a dialog; here the error dialog.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
