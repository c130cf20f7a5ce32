/*
 * Shows the signed-in user's profile summary and acts as a menu to the other user screens. refresh
 * paints the views from the UserData cached in AppContext under "userData", and getUserData then
 * asks the server for fresh data. A successful 1055 response in refreshUI replaces the cache and
 * repaints. Returning from any screen opened with startActivityForResult starts the same fetch
 * again. Logout removes the cached UserData and closes the activity.
 */
package com.xd.ctb.auser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 用户-车通宝主页
 */
public class CtbActivity extends BaseNetActivity {
	
	/**
	 * 用户数据请求路径
	 */
	private final String userDataUrl = "/services/mobile/gainUserInfo";

	/**
	 * These views are bound once in findviews and overwritten on every refresh call, so findviews
	 * must run first.
	 */
	private ImageView photoView;
	private TextView nicknameView;
	private TextView memberView;
	private TextView integralView;
	private TextView messageView;
	private TextView fansView;
	private TextView attentionView;
	private TextView bangbiView;

	/**
	 * Taken from the cached UserData on each refresh and later passed as the "user_id" extra to
	 * PhotosActivity.
	 */
	private int user_id;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*设置请求路径*/
		setAction(new String[] { userDataUrl });
		setContentView(R.layout.activity_ctb);
		findviews();
		// init paints cached data at once and only then requests fresh data, so the screen is
		// never blank while the request is pending.
		init();

	}


	private void findviews() {
		photoView = (ImageView) findViewById(R.id.photo);
		nicknameView = (TextView) findViewById(R.id.nickname);
		memberView = (TextView) findViewById(R.id.member_name);
		integralView = (TextView) findViewById(R.id.integral);
		messageView = (TextView) findViewById(R.id.message);
		fansView = (TextView) findViewById(R.id.fans);
		attentionView = (TextView) findViewById(R.id.attention);
		bangbiView = (TextView) findViewById(R.id.bangbi);
	}

	private void init() {
		// 显示用户界面
		refresh();
		// 请求用户数据
		getUserData();

	}

	/**
	 * 刷新用户界面
	 */
	public void refresh() {
		// Requires a UserData stored under "userData" before this screen is shown; values go into
		// the HTML strings below unescaped.
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		user_id=userData.getUser_id();
		// 头像
		ImageLoader.getInstance().displayImage(userData.getHead_photo(), photoView, ImageOption.getInstance().getRoundOptions());
		// 昵称
		nicknameView.setText(userData.getNickname());
		// 会员名称
		memberView.setText(userData.getMember_level());
		// 积分
		integralView.setText(Html.fromHtml("积分：<font color='#FF6600'>" + userData.getScore() + "</font>分"));
		// 消息
		messageView.setText(Html.fromHtml("消息<br><font color='red'>" + userData.getOffline_msg_count() + "</font>"));
		// 粉丝
		fansView.setText(Html.fromHtml("粉丝<br><font color='red'>" + userData.getMy_fans() + "</font>"));
		// 关注
		attentionView.setText(Html.fromHtml("关注<br><font color='red'>" + userData.getMy_attentions() + "</font>"));
		// 邦币
		bangbiView.setText(Html.fromHtml("我的邦币：<font color='red'><b>&nbsp;" + userData.getMoney() + "&nbsp;</b></font>币"));

	}

	// ////////////////////////////////////////////////////////////////////
	// /////////////////////请求用户信息//////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// 由于可能别页面个人信息发生了改变，因此通过本页面从服务器请求最新的用户数据，如果请求失败，就用本地数据；如果请求成功就更新本地数据为最新数据

	/**
	 * 获取用户数据
	 */
	private void getUserData() {
		// The 1055 code set here is the req_type that refreshUI matches to recognise this
		// response.
		HashMap<String, Object> params = JsonUtils.getStatusMap(1055);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", ((UserData) ((AppContext) getApplication()).get("userData")).getUser_id());
		params.put("data", data);
		// Only queues the request; the views keep the cached values until a response comes back.
		NetService.addTask(new Task(userDataUrl, params));
	}

	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		// Any nonzero res_code counts as failure: only the server message is shown, and the cache
		// and views stay as refresh left them.
		if(res_code!=0) {
			// 如果失败就显示原有数据
			ToastUtils.showToast(res_msg);
		} else {
			switch (req_type) {
			// 处理请求用户信息
				case 1055: {
					// 成功，更新全局缓存
					UserData userData = JsonUtils.fromJson(data, UserData.class);
					((AppContext) getApplication()).put("userData", userData);
					// refresh reads the cache that was just replaced, so the views and user_id
					// follow the server data.
					refresh();
				}
					break;
			}
		}
	}
	
	// ////////////////////////////////////////////////////////////////////
	// ///////////////////////点击监听//////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.logout: // 退出
			logout();
			break;
		case R.id.userInfo: // 个人信息
			// Screens opened with startActivityForResult trigger a refetch in onActivityResult
			// when they return; message, reserve, safecenter, photos, cars and shared use
			// startActivity and do not.
			startActivityForResult(new Intent(this, UserInfoActivity.class), 0);
			break;
		case R.id.message: // 消息
			startActivity(new Intent(this, MyMessageActivity.class));
			break;
		case R.id.fans: // 粉丝
			// The same FriendsActivity serves both lists: opr_type 1 with the fans title here, 0
			// with the attentions title below.
			startActivityForResult(new Intent(this, FriendsActivity.class).putExtra("title", "我的粉丝").putExtra("opr_type", 1), 0);
			break;
		case R.id.attention: // 关注
			startActivityForResult(new Intent(this, FriendsActivity.class).putExtra("title", "我的关注").putExtra("opr_type", 0), 0);
			break;
		case R.id.bangbi: // 邦币
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "购买邦币", "邦币转账", }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int index) {
					// Index 0 is the first item, buying; any other index, in practice only 1,
					// opens the transfer screen.
					if(index==0) { // 购买邦币
						startActivityForResult(new Intent(CtbActivity.this, BuyBangbiActivity.class), 0);
					} else { // 邦币转账
						startActivityForResult(new Intent(CtbActivity.this, GiveBangbiActivity.class), 0);
					}
				}
			});
			builder.create().show();
			break;
		case R.id.reserve: // 到店预约
			startActivity(new Intent(this, ReserveActivity.class));
			break;
		case R.id.vipcenter: // 会员中心
			startActivityForResult(new Intent(this, VipCenterActivity.class), 0);
			break;
		case R.id.safecenter: // 安全中心
			startActivity(new Intent(this, SafeCenterActivity.class));
			break;
		case R.id.photos: // 相册查看
			startActivity(new Intent(this, PhotosActivity.class).putExtra("user_id", user_id).putExtra("from", 0));
			break;
		case R.id.cars: // 车辆管理
			startActivity(new Intent(this, CarsActivity.class));
			break;
		case R.id.shared: // 社区分享设置
			startActivity(new Intent(this, SharedSetActivity.class));
			break;
		}

	}
	
	// ////////////////////////////////////////////////////////////////////
	// ///////////////////////退出//////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// 提示用户确认是否退出

	/**
	 * 退出
	 */
	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出");
		builder.setMessage("确定退出程序？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppContext appContext = (AppContext) getApplication();
				// 清除用户数据
				appContext.remove("userData");
				// The cache entry is removed before finishing, so nothing below in this activity
				// reads it afterwards.
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当从别的页面返回的时候，刷新用户数据
		Log.d("返回","onActivityResult()");
		// Runs for every request and result code, including a cancelled return, so each return
		// costs one request.
		getUserData(); // 刷新显示
	}
}
