/*
 * Tests the bangbi balance, buying it through the payment screen and transferring it to another
 * user, and the VIP centre: buying a card with bangbi or through the payment screen, binding a
 * physical card and viewing its detail. Users are set up directly on the server with
 * UserCentreTest.api and newUser; richUser also adds a pay password and funds the balance by
 * creating an order and marking it paid. Screens are reached from the user centre via openCentre,
 * with bangbi and buyCard picking items in the dialogs that pop up. Server-side balances and
 * levels are read back through user(id) to confirm each step.
 */
package com.xd.ctb.auser;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.alipay.AlipayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import ctbserver.Server;

import static com.xd.ctb.auser.UserCentreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 邦币（购买、转账）与会员中心（我的会员卡、卡详情、购卡、绑卡）
 */
public class BangbiVipTest extends AppTest {

	/** 服务器上的用户数据 */
	static Map<String, Object> user(int id) throws Exception {
		// Returns the data map of the user-info route; Gson parses numbers as doubles, so balances
		// compare against values like 50.0.
		return api("mobile/gainUserInfo", "user_id", id);
	}

	/** 新用户：支付密码 654321，经支付到账钩子充入 money 邦币 */
	static int richUser(String phone, int money) throws Exception {
		int id = newUser(phone);
		// Adding a pay password needs the login password, which newUser sets to 123456.
		api("mobile/addPaymentPassword", "user_id", id, "user_password", "123456", "pay_password", "654321");
		// The order only records the amount; the balance grows when markPaid succeeds, e.g. money
		// 500 leaves the new user holding 500.0. Setup fails unless markPaid returns true.
		Map<String, Object> o = api("order/generateOrder", "user_id", id, "order_type", 1, "order_detail", Collections.singletonMap("pay_money", money));
		assertTrue(Server.markPaid((String) o.get("order_number")));
		return id;
	}

	/** 点邦币，在弹出的列表里选第 which 项 */
	static Activity bangbi(Activity ctb, int which) throws Exception {
		// Waits for the nickname, which is filled in from the server, before opening the bangbi
		// menu.
		waitFor(() -> !text(ctb, R.id.nickname).isEmpty());
		click(ctb, R.id.bangbi);
		// Item 0 leads to buying and item 1 to transferring, as the tests below assert.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return next(ctb);
	}

	/**
	 * Writes straight into a TextView inside a dialog; the cast fails if the id is not a TextView
	 * there.
	 */
	static void type(Dialog d, int id, String s) {
		((TextView) d.findViewById(id)).setText(s);
	}

	static String digits(Activity a, int id) {
		// Keeps only digits, e.g. a label with "380" among words gives "380"; a decimal point is
		// dropped too, so 380.5 would read 3805.
		return text(a, id).replaceAll("\\D", "");
	}

	@Test
	public void buyBangbiMakesAnOrderThatStaysUnpaid() throws Exception {
		String phone = newPhone();
		int id = newUser(phone);
		Activity buy = bangbi(openCentre(phone), 0);
		assertTrue(buy instanceof BuyBangbiActivity);
		type(buy, R.id.buyBangbi_editText_num, "50");
		click(buy, R.id.buyBangbi_button_next);
		Activity pay = next(buy);
		assertTrue(pay instanceof AlipayActivity);
		// The payment screen shows the amount typed on the buy screen.
		assertEquals("金额：50元", text(pay, R.id.alipay_textView_fee));
		// Paying from the screen does not complete here, so the balance stays 0.0 until the order
		// is marked paid on the server.
		click(pay, R.id.alipay_button_pay);
		assertEquals("支付未完成", text(pay, R.id.alipay_textView_result));
		assertEquals(0.0, user(id).get("money"));
		// 订单在服务器上，未付；外部到账后余额才加上
		assertTrue(Server.markPaid(text(pay, R.id.alipay_textView_order).replace("订单号：", "")));
		assertEquals(50.0, user(id).get("money"));
	}

	@Test
	public void transferMovesBangbiAndShowsServerErrors() throws Exception {
		String phone = newPhone(), payee = newPhone();
		// The payer starts with 500 bangbi and the payee with none.
		int id = richUser(phone, 500), to = newUser(payee);
		Activity ctb = openCentre(phone);
		Activity give = bangbi(ctb, 1);
		assertTrue(give instanceof GiveBangbiActivity);
		type(give, R.id.phone, payee);
		click(give, R.id.verify);
		waitFor(() -> text(give, R.id.userInfo).contains("昵称：" + payee));
		type(give, R.id.phone, phone);// 验证后改了号码，要再验证，不能转给上一个收款人
		// The rejection is asserted without waitFor, so it must be shown at once on the click.
		click(give, R.id.ok);
		assertEquals("请点击验证收款人账户", toast());
		type(give, R.id.phone, payee);
		// The code goes to the payer's phone, as the later lastCode(phone) reads show, not to the
		// payee's.
		click(give, R.id.getCode);
		waitFor(() -> "验证码已发送，请注意接收".equals(toast()));
		type(give, R.id.money, "120");
		type(give, R.id.message, "油费");
		// Appending a digit makes the code wrong, so the server's code error comes first.
		type(give, R.id.code, Server.lastCode(phone) + "9");
		type(give, R.id.payPassword, "654321");
		click(give, R.id.ok);
		waitFor(() -> "验证码错误".equals(toast()));
		type(give, R.id.code, Server.lastCode(phone));
		// With the right code, a wrong pay password yields the pay-password error instead.
		type(give, R.id.payPassword, "111111");
		click(give, R.id.ok);
		waitFor(() -> "支付密码错误".equals(toast()));
		type(give, R.id.payPassword, "654321");
		click(give, R.id.ok);
		waitFor(give::isFinishing);
		assertEquals("转账成功", toast());
		// The payer has 500 - 120 = 380 and the payee 0 + 120 = 120.
		assertEquals(380.0, user(id).get("money"));
		assertEquals(120.0, user(to).get("money"));
		// Handing the result back to the user centre must make it refresh its balance label to
		// 380.
		back(ctb, give);
		waitFor(() -> digits(ctb, R.id.bangbi).equals("380"));
	}

	/** 会员中心当前页面的列表 */
	static ListView list(Activity vip) {
		// The list sits inside the VIP centre fragment and may be null until that fragment is
		// attached, hence the null checks in callers.
		return (ListView) vip.findViewById(R.id.vipCenter_fragment).findViewById(android.R.id.list);
	}

	/** 会员中心的升级购买页，点第一种卡（银卡）的购买，选第 which 种支付 */
	static Activity buyCard(Activity ctb, int which) throws Exception {
		waitFor(() -> !text(ctb, R.id.nickname).isEmpty());
		click(ctb, R.id.vipcenter);
		Activity vip = next(ctb);
		assertTrue(vip instanceof VipCenterActivity);
		click(vip, R.id.vipCenter_radio_card);
		// The card tab must load three card types before the first row can be used.
		waitFor(() -> list(vip) != null && list(vip).getAdapter() != null && list(vip).getAdapter().getCount() == 3);
		// A fresh row view from the adapter carries the row's buy click listener.
		View row = list(vip).getAdapter().getView(0, null, list(vip));
		assertEquals("银卡", text(row, R.id.item_vip_center_card_cardName));
		row.findViewById(R.id.item_vip_center_card_buy).performClick();
		// Item 0 pays with bangbi in a dialog; item 1 opens the payment screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return vip;
	}

	@Test
	public void buyVipWithBangbi() throws Exception {
		String phone = newPhone();
		int id = richUser(phone, 500);
		Activity ctb = openCentre(phone);
		Activity vip = buyCard(ctb, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof BuyVipByBangbiDialog);
		d.findViewById(R.id.get_code).performClick();
		waitFor(() -> "成功发送短信".equals(toast()));
		type(d, R.id.code, Server.lastCode(phone));
		type(d, R.id.pay_password, "654321");
		d.findViewById(R.id.pay).performClick();
		waitFor(vip::isFinishing);
		assertEquals("购买成功", toast());
		// The balance drops from 500 to 400.0, so the silver card was charged 100.
		assertEquals(400.0, user(id).get("money"));
		back(ctb, vip);
		// Back on the user centre the member name must refresh to the silver card.
		waitFor(() -> text(ctb, R.id.member_name).equals("银卡"));
	}

	@Test
	public void buyVipThroughAlipayStaysUnpaid() throws Exception {
		String phone = newPhone();
		int id = newUser(phone);
		Activity vip = buyCard(openCentre(phone), 1);
		Activity pay = next(vip);
		assertTrue(pay instanceof AlipayActivity);
		assertEquals("会员卡购买：银卡", text(pay, R.id.alipay_textView_subject));
		click(pay, R.id.alipay_button_pay);
		assertEquals("支付未完成", text(pay, R.id.alipay_textView_result));
		// The level stays ordinary until the order is marked paid, then becomes the silver card.
		assertEquals("普通会员", user(id).get("member_level"));
		assertTrue(Server.markPaid(text(pay, R.id.alipay_textView_order).replace("订单号：", "")));
		assertEquals("银卡", user(id).get("member_level"));
	}

	@Test
	public void bindCardShowsItInMyCardsWithItsDetail() throws Exception {
		String phone = newPhone();
		newUser(phone);
		Activity ctb = openCentre(phone);
		waitFor(() -> !text(ctb, R.id.nickname).isEmpty());
		click(ctb, R.id.vipcenter);
		Activity vip = next(ctb);
		// A new user shows zero total days and no cards.
		waitFor(() -> list(vip) != null && text(vip, R.id.vipCenter_on_textView_memberDate).equals("累计时长：0天"));
		assertEquals(0, list(vip).getAdapter().getCount());

		click(vip, R.id.vipCenter_button_bind);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof BindMemberCardDialog);
		// The number and code must match a card the server can bind.
		type(d, R.id.dialog_bind_membercard_editText_num, "88880001");
		type(d, R.id.dialog_bind_membercard_editText_code, "111111");
		d.findViewById(R.id.dialog_bind_membercard_button).performClick();
		// 绑定成功后重新取用户数据（107），我的会员卡随之刷新
		waitFor(() -> list(vip).getAdapter().getCount() == 1);
		assertFalse(d.isShowing());
		// Only the start of the expiry label is checked, so any expiry year beginning with 20
		// passes.
		assertTrue(text(vip, R.id.vipCenter_on_textView_outMemberDate).startsWith("到期时间：20"));

		// The row click shows the card detail inside the VIP centre; afterwards the same list
		// lookup returns one row, the card's benefit.
		list(vip).performItemClick(null, 0, 0);
		waitFor(() -> vip.findViewById(R.id.memberCardInfo_textView_buy_type) != null
				&& text(vip, R.id.memberCardInfo_textView_buy_type).equals("购卡渠道：实体卡绑定"));
		waitFor(() -> list(vip).getAdapter().getCount() == 1);
		assertEquals("洗车九折", text(list(vip).getAdapter().getView(0, null, list(vip)), R.id.item_membercard_info_name));
	}
}
