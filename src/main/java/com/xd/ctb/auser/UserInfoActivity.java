/*
 * Shows the logged-in user's profile from the userData object held in AppContext, without any
 * network request. Views are bound through @ViewId when setContentView runs.
 */
package com.xd.ctb.auser;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.util.HiddCharUtil;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity {

	@ViewId(id = R.id.userInfo_imageView_photo)
	private ImageView photoView;
	@ViewId(id = R.id.userInfo_textView_nickname)
	private TextView nicknameView;
	@ViewId(id = R.id.userInfo_textView_phone)
	private TextView phoneView;
	@ViewId(id = R.id.userInfo_textView_email)
	private TextView emailView;
	@ViewId(id = R.id.userInfo_textView_member)
	private TextView memberView;
	@ViewId(id = R.id.userInfo_textView_score)
	private TextView scoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setTitle("个人信息");
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		// finish alone does not stop onCreate; without the return, the lines below would read from
		// a null object.
		if (userData == null) {
			finish();
			return;
		}
		// 头像
		ImageLoader.getInstance().displayImage(userData.getHead_photo(), photoView, ImageOption.getInstance().getRoundOptions());
		nicknameView.setText("昵称：" + userData.getNickname());
		// The phone number goes through HiddCharUtil.returnPhoneNO before display instead of being
		// shown as stored.
		phoneView.setText("手机：" + HiddCharUtil.returnPhoneNO(userData.getPhone()));
		// A null email shows an empty label rather than the text null that string concatenation
		// would produce.
		emailView.setText("邮箱：" + (userData.getEmail() == null ? "" : userData.getEmail()));
		memberView.setText("会员等级：" + userData.getMember_level());
		scoreView.setText("积分：" + userData.getScore());
	}
}
