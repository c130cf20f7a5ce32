/*
 * Binds a list of topic records to list rows, showing the poster's avatar, nickname, sex icon,
 * driving years, car type, optional text, picture and audio, time, and share and comment counts.
 * Data enters through refreshData, which replaces the list, or addData, which appends to it; both
 * call notifyDataSetChanged so the list view asks getView again. getView reuses rows through a
 * ViewHolder kept in the row tag. It attaches one MOnClickListener per row, holding that row's
 * record, to the avatar, picture, audio and forward views. Depending on the view clicked, the
 * listener opens a profile or photo screen, starts the playback service, or opens the OnekeyShare
 * dialog.
 */
package com.xd.ctb.acircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.auser.FriendInfoActivity;
import com.xd.ctb.base.selfview.ShowPhotosActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.TopicData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.service.PlayerService;

import java.util.ArrayList;

import me.maxmal.onekeyshare.OnekeyShare;

public class CircleAdapter extends BaseAdapter {

	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final ImageOption option = ImageOption.getInstance();
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Null until refreshData or addData supplies a list, and getCount treats null as empty. The
	 * list passed in is kept by reference, so addData's addAll appends into the caller's own list
	 * object.
	 */
	private ArrayList<TopicData> list;

	public CircleAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	// 刷新数据
	public void refreshData(ArrayList<TopicData> datas) {
		list = datas;
		notifyDataSetChanged();
	}

	// 添加数据后刷新
	public void addData(ArrayList<TopicData> datas) {
		// A null batch is ignored and sends no refresh, while an empty batch still triggers
		// notifyDataSetChanged.
		if (datas != null) {
			// With no list yet, the batch itself becomes the backing list, so later appends go
			// into that same object.
			if (list == null) {
				list = datas;
			} else {
				list.addAll(datas);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Relies on a list having been set; while it is null, getCount returns 0, so the list view
		// asks for no items.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when refreshData replaces the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated and their child views looked up only once; recycled rows get the
		// holder back from the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_circle, null);

			viewHolder.photoView = (ImageView) convertView
					.findViewById(R.id.listitem_circle_imageView_photo);
			viewHolder.nicknameView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_nickName);
			viewHolder.sexView = (ImageView) convertView
					.findViewById(R.id.listitem_circle_imageView_sex);
			viewHolder.jialingView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_jialing);
			viewHolder.brandView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_brand);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_content);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.listitem_circle_imageView_image);
			viewHolder.audioView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_audio);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_time);
			viewHolder.forwardView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_forward);
			viewHolder.replyView = (TextView) convertView
					.findViewById(R.id.listitem_circle_textView_reply);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TopicData topicData = list.get(position);
		// A fresh listener on each bind carries this row's record, so clicks on a recycled row act
		// on the record it shows now, not the one it held before.
		final MOnClickListener onClickListener = new MOnClickListener(topicData);
		// 头像
		imageLoader.displayImage(topicData.getTopic_user_photo_url(),
				viewHolder.photoView, option.getRoundOptions());
		viewHolder.photoView.setOnClickListener(onClickListener);
		// 昵称
		viewHolder.nicknameView.setText(topicData.getTopic_nickname());
		// 性别
		String sex = topicData.getTopic_sex();
		// Only an exact match with the literal picks the first icon; any other value, including
		// null, falls through to the second.
		if ("男".equals(sex)) {
			viewHolder.sexView.setImageResource(R.drawable.ico_sex_nan);
		} else {
			viewHolder.sexView.setImageResource(R.drawable.ico_sex_nv);
		}
		// 驾龄
		viewHolder.jialingView.setText(topicData.getDrive_years());
		// 品牌
		viewHolder.brandView.setText(topicData.getCar_type());
		// 内容
		String content = topicData.getContent();
		// Each optional section sets visibility in both branches, because a recycled row may still
		// be showing the previous record's view.
		if (content != null && !"".equals(content)) {
			viewHolder.contentView.setVisibility(View.VISIBLE);
			viewHolder.contentView.setText(content);
		} else {
			viewHolder.contentView.setVisibility(View.GONE);
		}
		// 图片
		final String pic_url = topicData.getPic_url();
		if (pic_url != null && !"".equals(pic_url)) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(pic_url, viewHolder.imageView,
					option.getRoundOptions());
			// The listener is set only when a picture exists; when there is none, the view is GONE
			// and takes no clicks.
			viewHolder.imageView.setOnClickListener(onClickListener);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}
		// 音频
		String audio_url = topicData.getVoice_url();
		if (audio_url != null && !"".equals(audio_url)) {
			viewHolder.audioView.setVisibility(View.VISIBLE);
			viewHolder.audioView.setText(topicData.getVoice_length() + "‘");
			viewHolder.audioView.setOnClickListener(onClickListener);
		} else {
			viewHolder.audioView.setVisibility(View.GONE);
		}
		viewHolder.timeView.setText(topicData.getTopic_time() + "前");
		viewHolder.forwardView.setText(topicData.getShare_number());
		viewHolder.forwardView.setOnClickListener(onClickListener);
		viewHolder.replyView.setText(topicData.getComment_number());

		return convertView;
	}

	private class ViewHolder {
		ImageView photoView;
		TextView nicknameView;
		ImageView sexView;
		TextView jialingView;
		TextView brandView;
		TextView contentView;
		ImageView imageView;
		TextView audioView;
		TextView timeView;
		TextView forwardView;
		TextView replyView;
	}

	/**
	 * Routes clicks by view id; the avatar, picture, audio and forward views of a row share one
	 * instance and all read its record.
	 */
	private class MOnClickListener implements View.OnClickListener {
		private final TopicData topicData;

		public MOnClickListener(TopicData topicData) {
			this.topicData = topicData;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.listitem_circle_imageView_photo:// 头像
				// Opens the poster's profile, passing the user id under the key to_user_id.
				Intent intent = new Intent(context, FriendInfoActivity.class);
				intent.putExtra("to_user_id", topicData.getTopic_user_id());
				context.startActivity(intent);
				break;
			case R.id.listitem_circle_imageView_image:// 图片
				Intent imageIntent = new Intent(context,
						ShowPhotosActivity.class);
				// The photo screen takes an array of paths, and here it is always a one-element
				// array holding this topic's picture URL.
				imageIntent
						.putExtra("paths", new String[] { topicData.getPic_url() });
				context.startActivity(imageIntent);
				break;
			case R.id.listitem_circle_textView_audio:// 音频
				// Every click sends the same start request with the voice URL, whatever the label
				// currently reads.
				Intent audioIntent = new Intent(context, PlayerService.class);
				audioIntent.putExtra("audio_url", topicData.getVoice_url());
				context.startService(audioIntent);
				TextView textView = (TextView) view;
				String text = textView.getText().toString();
				// The label flips between two literals by comparing the current text. The duration
				// text set in getView does not match, so the first click shows the playing label
				// and the second shows the stop label.
				if ("播放中...".equals(text)) {
					textView.setText("停止");
				} else {
					textView.setText("播放中...");
				}
				break;
			case R.id.listitem_circle_textView_forward:// 转发
				// Opens the share dialog rather than sharing silently, with no preset platform.
				showShare(false, null);
				break;
			}
		}

		// 转发
		private void showShare(boolean silent, String platform) {
			// Builds a new OnekeyShare on every call, filling in the notification, title, links,
			// the topic's text and picture, the app name and the saved location, then shows it
			// with the adapter's context.
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher,
					context.getString(R.string.app_name));// 通知栏标题
			oks.setTitle(context.getString(R.string.share));// 标题
			oks.setTitleUrl("http://www.share-site.example");// 标题的超链接
			oks.setText(topicData.getContent());// 文本
			oks.setImageUrl(topicData.getPic_url());// 图片路径
			oks.setUrl("http://www.share-site.example");// 链接
			oks.setAppName("车途邦");// 应用名
			// The coordinates come from the stored MLocation, and its double values are narrowed
			// to float for the share setters.
			MLocation mLocation = SharedDao.getInstance().getMLocation();
			oks.setLatitude((float) mLocation.latitude);
			oks.setLongitude((float) mLocation.longitude);
			// 是否直接分享
			oks.setSilent(silent);
			// 指定分享平台，和slient一起使用可以直接分享
			if (platform != null) {
				// Set only when a platform is named; forward clicks pass null, so this step is
				// skipped.
				oks.setPlatform(platform);
			}
			oks.show(context);
		}
	}
}
