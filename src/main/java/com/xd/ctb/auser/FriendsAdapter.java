/*
 * Binds each user map from the follow lists to a row showing avatar, nickname, sex icon and
 * driving years, with buttons for chat, topics and following. getView reuses rows through a
 * ViewHolder stored as the view's tag. It attaches a fresh MOnClickListener holding that row's
 * map, so every button in the row acts on the same user. The isAttention flag, fixed at
 * construction, decides whether follow buttons always unfollow, or follow and unfollow according
 * to each row's isattention value. The adapter sends follow requests itself but never changes the
 * row; new text appears only after refreshData receives a reloaded list.
 */
package com.xd.ctb.auser;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.acircle.CircleActivity;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 我的关注界面，关注车友，粉丝车友，车友信息
 * 
 */
public class FriendsAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * True for the list of users being followed; then every row offers only unfollow.
	 */
	private final boolean isAttention;
	private final LayoutInflater inflater;
	/**
	 * This is null until refreshData runs, and getCount reports 0 rows in the meantime.
	 */
	private List<Map<String, Object>> list;

	public FriendsAdapter(Context context, boolean isAttention) {
		this.context = context;
		this.isAttention = isAttention;
		this.inflater = LayoutInflater.from(context);
	}

	public void refreshData(List<Map<String, Object>> list) {
		this.list = list;
		// Replaces the list reference rather than merging, then asks the ListView to rebind its
		// rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The row is inflated with no parent; a reused convertView keeps its holder in the tag
			// and skips these lookups.
			convertView = inflater.inflate(R.layout.item_friends, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
			holder.sexView = (ImageView) convertView.findViewById(R.id.sex);
			holder.driverView = (TextView) convertView.findViewById(R.id.driver_year);
			holder.messageButton = (Button) convertView.findViewById(R.id.message);
			holder.topicButton = (Button) convertView.findViewById(R.id.topic);
			holder.attentionButton = (Button) convertView.findViewById(R.id.attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// A new listener is made on each bind, because a recycled row must act on its current map
		// rather than the one it showed before.
		MOnClickListener listener = new MOnClickListener(map);
		ImageLoader.getInstance().displayImage("" + map.get("head_pic_url"), holder.photoView, ImageOption.getInstance().getRoundOptions());
		holder.photoView.setOnClickListener(listener);
		holder.nicknameView.setText("" + map.get("nick_name"));
		String sex = (String) map.get("sex");
		// Only an exact 男 picks the male icon; any other value, null included, shows the female
		// icon.
		if ("男".equals(sex)) {
			holder.sexView.setImageResource(R.drawable.ico_sex_nan);
		} else {
			holder.sexView.setImageResource(R.drawable.ico_sex_nv);
		}
		// Numbers arrive as Double, so 5.0 is cast to int and shows as 5年驾龄.
		double drive_years = (Double) map.get("drive_years");
		holder.driverView.setText((int) drive_years + "年驾龄");
		// 私信
		holder.messageButton.setOnClickListener(listener);
		// 话题
		holder.topicButton.setOnClickListener(listener);
		// 关注
		if (isAttention) {
			// 我关注的车友，均显示取消关注
			holder.attentionButton.setText("取消关注");
		} else {
			// 0 means not followed yet; any other value counts as followed.
			double isattention = (Double) map.get("isattention");
			if (isattention == 0) {
				holder.attentionButton.setText("关注");
			} else {
				holder.attentionButton.setText("取消关注");
			}
		}
		holder.attentionButton.setOnClickListener(listener);
		return convertView;
	}

	private class ViewHolder {
		// 用户头像
		ImageView photoView;
		// 昵称
		TextView nicknameView;
		// 性别
		ImageView sexView;
		// 驾龄
		TextView driverView;
		// 发送私信按钮
		Button messageButton;
		// 话题按钮
		Button topicButton;
		// 关注按钮
		Button attentionButton;
	}

	private class MOnClickListener implements View.OnClickListener {
		Map<String, Object> map;

		public MOnClickListener(Map<String, Object> map) {
			this.map = map;
		}

		@Override
		public void onClick(View v) {
			// The user_id field is a Double; the intents get it cast to int, e.g. 42.0 becomes 42.
			double to_user_id = (Double) map.get("user_id");
			switch (v.getId()) {
			case R.id.photo:
				// 头像
				Intent intent = new Intent(context, FriendInfoActivity.class);
				// FriendInfoActivity reads this as to_user_id and falls back to -1 if it is
				// absent.
				intent.putExtra("to_user_id", (int) to_user_id);
				context.startActivity(intent);
				break;
			case R.id.message:
				// 私信
				Intent chatIntent = new Intent(context, ChatActivity.class);
				String nickname = (String) map.get("nick_name");
				chatIntent.putExtra("title", "正与" + nickname + "会话...");
				chatIntent.putExtra("to_user_id", (int) to_user_id);
				chatIntent.putExtra("service_type", -1);
				chatIntent.putExtra("chat_type", 0);
				context.startActivity(chatIntent);
				break;
			case R.id.attention:
				// 关注或取消关注
				HashMap<String, Object> params = JsonUtils.getStatusMap(1052);
				HashMap<String, Object> data = new HashMap<String, Object>();
				// The current user is read from the application context at click time, not stored
				// in the adapter.
				UserData userData = (UserData) ((AppContext) context.getApplicationContext()).get("userData");
				data.put("user_id", userData.getUser_id());
				data.put("to_user_id", to_user_id);
				// This follows the same choice as the button text: follow-list rows always send
				// opr_type 0, and other rows send 1 when isattention is 0 and 0 otherwise.
				if (isAttention) {
					// 我的关注界面，都是取消关注
					data.put("opr_type", 0);
				} else {
					double isattention = (Double) map.get("isattention");
					data.put("opr_type", isattention == 0 ? 1 : 0);
				}
				params.put("data", data);
				// 请求地址
				String attentionUrl = "/services/chat/attentionPeople";
				// No progress dialog is shown and the row is not updated here; FriendsActivity's
				// refreshUI reloads the list on a 1052 reply.
				NetService.addTask(new Task(attentionUrl, params));
				break;
			case R.id.topic:
				// 话题
				Intent topicIntent = new Intent(context, CircleActivity.class);
				// CircleActivity gets the row user's id and a title built from that user's
				// nickname.
				topicIntent.putExtra("user_id", (int) to_user_id);
				topicIntent.putExtra("info_type", 1);
				topicIntent.putExtra("chat_group_name", map.get("nick_name") + "的话题");
				context.startActivity(topicIntent);
				break;
			}
		}
	}
}
