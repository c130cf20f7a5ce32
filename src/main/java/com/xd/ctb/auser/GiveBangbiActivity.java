/*
 * Transfers bangbi from the logged-in user to another user identified by phone number. The user
 * first verifies the recipient, which looks up and stores their id and the verified phone, then
 * requests a verification code, then submits. giveBangbi accepts the submission only when the
 * recipient was verified, the phone field still matches the verified phone, and every other field
 * is non-blank. Each step posts through MHttpClient with its own NetHandler, and a completed
 * transfer returns RESULT_OK and closes the screen.
 */
package com.xd.ctb.auser;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邦币转账界面
 * 
 */
public class GiveBangbiActivity extends BaseActivity {
	// View
	// 接收方手机号码
	private EditText phoneText;
	// 收款人信息
	private TextView userInfoView;
	// 转出邦币金额
	private EditText moneyText;
	// 留言备注信息
	private EditText messageText;
	// 验证码
	private EditText codeText;
	// 支付密码
	private EditText payPasswordText;

	// 收款人的userId
	private int to_user_id;
	// 验证过的收款人手机号码
	private String to_user_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_bangbi);
		initView();
	}

	private void initView() {
		phoneText = (EditText) findViewById(R.id.phone);
		userInfoView = (TextView) findViewById(R.id.userInfo);
		moneyText = (EditText) findViewById(R.id.money);
		messageText = (EditText) findViewById(R.id.message);
		codeText = (EditText) findViewById(R.id.code);
		payPasswordText = (EditText) findViewById(R.id.payPassword);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify:
			// 验证对方账号
			verifyPhone();
			break;
		case R.id.getCode:
			// 获取验证码
			getCode();
			break;
		case R.id.ok:
			// 转账
			giveBangbi();
			break;
		}
	}

	private final NetHandler verifyHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			try {
				JSONObject object = new JSONObject(data);
				// If parsing fails, the exception is only printed; a reply without to_user_id
				// leaves it at 0, as verifyPhone set it.
				to_user_id = object.getInt("to_user_id");
				// getInt has already run, so if a name key is missing, to_user_id is set while the
				// label stays blank.
				userInfoView.setText("收款人真实姓名：" + object.getString("to_real_name") + "，昵称：" + object.getString("to_nick_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void verifyPhone() {
		// 根据手机号码获取收款人信息
		String phone = phoneText.getText().toString();
		if ("".equals(phone.trim())) {
			Toast.makeText(this, "请输入对方手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// 换号验证时先清掉上一个收款人
			to_user_id = 0;
			// The raw text is stored untrimmed, and giveBangbi compares the field with it exactly.
			to_user_phone = phone;
			userInfoView.setText("");
			HashMap<String, Object> map = JsonUtils.getStatusMap(1073);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("to_user_phone", phone);
			map.put("data", data);
			String verifyUrl = "/services/mobile/gainUserInfoByPhone";
			// The reply arrives in verifyHandler, which fills to_user_id and the recipient label.
			MHttpClient.getInstance().post(this, verifyUrl, map, verifyHandler);
		}
	}

	private final NetHandler codeHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			// The reply body is ignored; this handler only shows the sent notice.
			Toast.makeText(getApplicationContext(), "验证码已发送，请注意接收", Toast.LENGTH_SHORT).show();
		}
	};

	private void getCode() {
		// 发送验证码
		HashMap<String, Object> map = JsonUtils.getStatusMap(1004);
		HashMap<String, Object> data = new HashMap<String, Object>();
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		// The code goes to the logged-in user's own phone, or -1 is sent when no user is stored.
		data.put("mobile_phone", userData == null ? -1 : userData.getPhone());
		data.put("msg_type", 0);
		data.put("message", "");
		map.put("data", data);
		String codeUrl = "/services/mobile/sendmsg";
		MHttpClient.getInstance().post(this, codeUrl, map, codeHandler);
	}

	private final NetHandler giveBangbiHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			// A caller that started this screen for a result gets RESULT_OK; the reply body is not
			// read.
			Toast.makeText(GiveBangbiActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	};

	private void giveBangbi() {
		// 邦币转账
		// 输入的手机号码
		String to_phone = phoneText.getText().toString();
		// 转出金额
		String money = moneyText.getText().toString();
		// 留言备注信息
		String message = messageText.getText().toString();
		// 验证码
		String code = codeText.getText().toString();
		// 支付密码
		String payPassword = payPasswordText.getText().toString();
		// Checks run in order and only the first failing one shows a toast; nothing is sent until
		// all of them pass.
		if ("".equals(to_phone.trim())) {
			Toast.makeText(this, "请输入收款人手机号码", Toast.LENGTH_SHORT).show();
		} else if (to_user_id == 0 || !to_phone.equals(to_user_phone)) {
			Toast.makeText(this, "请点击验证收款人账户", Toast.LENGTH_SHORT).show();
		} else if ("".equals(money.trim())) {
			Toast.makeText(this, "请输入转出金额", Toast.LENGTH_SHORT).show();
		} else if ("".equals(message.trim())) {
			Toast.makeText(this, "请输入转出留言备注信息", Toast.LENGTH_SHORT).show();
		} else if ("".equals(code.trim())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(payPassword.trim())) {
			Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, Object> map = JsonUtils.getStatusMap(1025);
			HashMap<String, Object> data = new HashMap<String, Object>();
			UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
			data.put("user_id", userData == null ? -1 : userData.getUser_id());
			data.put("to_user_id", to_user_id);
			data.put("to_user_phone", to_phone);
			data.put("valid_code", code);
			// The code and the payment password are sent as plain fields in the same request map
			// as the amount.
			data.put("pay_password", payPassword);
			data.put("transfer_money", money);
			data.put("leave_message", message);
			map.put("data", data);
			String giveBangbiUrl = "/services/seller/transfer";
			MHttpClient.getInstance().post(this, giveBangbiUrl, map, giveBangbiHandler);
		}
	}
}
