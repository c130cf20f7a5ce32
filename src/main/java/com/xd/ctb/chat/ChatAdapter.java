/*
 * Turns a chat's messages into ListView rows, choosing one of eight row layouts from each
 * message's kind and from whether the signed-in user sent it. The adapter owns its message list,
 * which grows only at its two ends: addDataHeader puts older history in front of the current first
 * chat id, and addDataFooter appends messages newer than the last one. Both end by telling the
 * list to redraw. getView reuses recycled rows through holder objects kept as view tags, then
 * fills in the avatar, time and content. Image and audio rows get a click listener bound to their
 * message, which opens a photo viewer or starts a player service.
 */
package com.xd.ctb.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.selfview.ShowPhotosActivity;
import com.xd.ctb.entity.MessageData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.service.PlayerService;

import java.util.ArrayList;

/**
 * 聊天主界面适配器
 * 
 */
public class ChatAdapter extends BaseAdapter {
	// 上下文
	private final Context context;
	// listitem数据源
	private final ArrayList<MessageData> list = new ArrayList<MessageData>();
	// 视图渲染器
	private final LayoutInflater inflater;
	// 当前的USERID
	private final int user_id;

	/**
	 * @param context
	 *            上下文
	 */
	public ChatAdapter(final Context context) {
		// The user id comes from the application context under "userData". When no user is stored
		// it is -1, so a message counts as the user's own only if its sender id is also -1, and
		// every other row uses the incoming layout.
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		final AppContext appContext = (AppContext) context
				.getApplicationContext();
		final UserData user = (UserData) appContext.get("userData");
		user_id = (user == null ? -1 : user.getUser_id());
	}

	/**
	 * 添加新的数据到list<br/>
	 * 该方法适用于添加历史数据时使用
	 * 
	 * @param datas
	 *            数据源
	 */
	public void addDataHeader(final ArrayList<MessageData> datas) {
		// 当本地没有数据时
		if (list.size() == 0) {
			// On an empty list the whole batch is copied with no id filter, so its order and any
			// repeated ids are kept as given.
			list.addAll(datas);
		} else {
			// 本地已有数据
			final int first_chat_id = list.get(0).getChat_id();
			// index counts how many messages have been put in front so far, so each new one lands
			// right after the one before it.
			int index = 0;
			for (MessageData msg : datas) {
				final int chat_id = msg.getChat_id();
				// Only ids strictly below the current first id are kept, so messages that overlap
				// the rows already shown are dropped. Messages with an id equal to or above the
				// first id are skipped.
				if (chat_id < first_chat_id) {
					// Kept messages go in front in the batch's own order. With a first id of 10
					// and datas [7, 8, 9], the list becomes [7, 8, 9, 10], so history batches
					// arrive oldest first, as the server sends every page.
					list.add(index++, msg);
				}
			}
		}
		// This runs even when the filter kept nothing, so the list redraws on every call.
		this.notifyDataSetChanged();
	}

	/**
	 * 添加新的数据到list<br/>
	 * 该方法适用于刷新使用
	 * 
	 * @param datas
	 *            数据源
	 */
	public void addDataFooter(final ArrayList<MessageData> datas) {
		// 当本地没有数据时
		if (list.size() == 0) {
			list.addAll(datas);
		} else {
			// 本地已有数据
			final int last_chat_id = list.get(list.size() - 1).getChat_id();
			// last_chat_id is read once before the loop, so repeats inside one batch are not
			// filtered against each other. With a last id of 10, datas [12, 11, 11] gives ..., 10,
			// 12, 11, 11.
			for (MessageData msg : datas) {
				final int chat_id = msg.getChat_id();
				// Kept messages are appended in batch order without sorting, so the batch should
				// already be in ascending id order.
				if (chat_id > last_chat_id) {
					list.add(msg);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The row id is just the position, so the ids of existing rows shift whenever
		// addDataHeader puts messages in front.
		return position;
	}

	/**
	 * 获取当前list中对应的下标数据的类型
	 */
	@Override
	public int getItemViewType(final int position) {
		int type = 0;
		final MessageData data = list.get(position);
		final int message_type = data.getMessage_type();
		final int from_user_id = data.getFrom_user_id();
		// Message kinds 1 to 4 map to row types (kind - 1) * 2, plus 1 when the current user sent
		// the message. For example, kind 3 sent by the user gives 2 * 2 + 1 = 5, the outgoing
		// audio layout.
		switch (message_type) {
		case 1:
			type = from_user_id == user_id ? 1 : 0;
			break;
		case 2:
			type = from_user_id == user_id ? 3 : 2;
			break;
		case 3:
			type = from_user_id == user_id ? 5 : 4;
			break;
		case 4:
			type = from_user_id == user_id ? 7 : 6;
			break;
		default:
			// BaseAdapter returns 0 here, so any unknown message kind is drawn with the incoming
			// text layout.
			type = super.getItemViewType(position);
			break;
		}
		return type;
	}

	/**
	 * 获得ViewType
	 */
	@Override
	public int getViewTypeCount() {
		// This must cover every value getItemViewType returns, 0 to 7. ListView uses it to keep
		// one recycling pool per type.
		return 8;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// ======================视图引用==========================
		TextInViewHolder textInViewHolder = null;
		TextOutViewHolder textOutViewHolder = null;
		ImageInViewHolder imageInViewHolder = null;
		ImageOutViewHolder imageOutViewHolder = null;
		AudioInViewHolder audioInViewHolder = null;
		AudioOutViewHolder audioOutViewHolder = null;
		AddressInViewHolder addressInViewHolder = null;
		AddressOutViewHolder addressOutViewHolder = null;
		// ======================视图引用==========================
		final int type = getItemViewType(position);
		View view = convertView;
		// A new row is inflated, its child views are looked up once, and they are cached in a
		// holder that is stored as the view's tag.
		if (view == null) {
			switch (type) {
			case 0:
				view = inflater.inflate(R.layout.listitem_chat_text_in, null);
				textInViewHolder = new TextInViewHolder();
				textInViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_text_in_photo);
				textInViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_text_in_time);
				textInViewHolder.contentView = (TextView) view
						.findViewById(R.id.chat_text_in_content);
				view.setTag(textInViewHolder);
				break;
			case 1:
				view = inflater.inflate(R.layout.listitem_chat_text_out, null);
				textOutViewHolder = new TextOutViewHolder();
				textOutViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_text_out_photo);
				textOutViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_text_out_time);
				textOutViewHolder.contentView = (TextView) view
						.findViewById(R.id.chat_text_out_content);
				view.setTag(textOutViewHolder);
				break;
			case 2:
				imageInViewHolder = new ImageInViewHolder();
				view = inflater.inflate(R.layout.listitem_chat_image_in, null);
				imageInViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_image_in_photo);
				imageInViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_image_in_time);
				imageInViewHolder.imageView = (ImageView) view
						.findViewById(R.id.chat_image_in_image);
				view.setTag(imageInViewHolder);
				break;
			case 3:
				imageOutViewHolder = new ImageOutViewHolder();
				view = inflater.inflate(R.layout.listitem_chat_image_out, null);
				imageOutViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_image_out_photo);
				imageOutViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_image_out_time);
				imageOutViewHolder.imageView = (ImageView) view
						.findViewById(R.id.chat_image_out_image);
				view.setTag(imageOutViewHolder);
				break;
			case 4:
				audioInViewHolder = new AudioInViewHolder();
				view = inflater.inflate(R.layout.listitem_chat_audio_in, null);
				audioInViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_audio_in_photo);
				audioInViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_audio_in_time);
				audioInViewHolder.audioView = (TextView) view
						.findViewById(R.id.chat_audio_in_audio);
				view.setTag(audioInViewHolder);
				break;
			case 5:
				audioOutViewHolder = new AudioOutViewHolder();
				view = inflater.inflate(R.layout.listitem_chat_audio_out, null);
				audioOutViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_audio_out_photo);
				audioOutViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_audio_out_time);
				audioOutViewHolder.audioView = (TextView) view
						.findViewById(R.id.chat_audio_out_audio);
				view.setTag(audioOutViewHolder);
				break;
			case 6:
				addressInViewHolder = new AddressInViewHolder();
				view = inflater.inflate(R.layout.listitem_chat_address_in, null);
				addressInViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_address_in_photo);
				addressInViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_address_in_time);
				addressInViewHolder.addressView = (TextView) view
						.findViewById(R.id.chat_address_in_address);
				view.setTag(addressInViewHolder);
				break;
			case 7:
				addressOutViewHolder = new AddressOutViewHolder();
				view = inflater
						.inflate(R.layout.listitem_chat_address_out, null);
				addressOutViewHolder.photoView = (ImageView) view
						.findViewById(R.id.chat_address_out_photo);
				addressOutViewHolder.timeView = (TextView) view
						.findViewById(R.id.chat_address_out_time);
				addressOutViewHolder.addressView = (TextView) view
						.findViewById(R.id.chat_address_out_address);
				view.setTag(addressOutViewHolder);
				break;
			// Types here are always 0 to 7, so this branch is never reached.
			default:
				break;
			}
		} else {
			// A recycled row already has its holder in its tag, so no findViewById calls are
			// needed on rebind.
			switch (type) {
			case 0:
				textInViewHolder = (TextInViewHolder) view.getTag();
				break;
			case 1:
				textOutViewHolder = (TextOutViewHolder) view.getTag();
				break;
			case 2:
				imageInViewHolder = (ImageInViewHolder) view.getTag();
				break;
			case 3:
				imageOutViewHolder = (ImageOutViewHolder) view.getTag();
				break;
			case 4:
				audioInViewHolder = (AudioInViewHolder) view.getTag();
				break;
			case 5:
				audioOutViewHolder = (AudioOutViewHolder) view.getTag();
				break;
			case 6:
				addressInViewHolder = (AddressInViewHolder) view.getTag();
				break;
			case 7:
				addressOutViewHolder = (AddressOutViewHolder) view.getTag();
				break;
			default:
				break;
			}
		}

		final MessageData data = list.get(position);
		// A fresh listener is made on each bind and captures this position's message. It is then
		// set on the row's image or audio view, replacing the old one, so a recycled row acts on
		// the message it now shows.
		final ChatOnClickListener listener = new ChatOnClickListener(data);
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final ImageOption option = ImageOption.getInstance();
		switch (type) {
		case 0:
			// ImageLoader is a shared singleton that loads the avatar into the reused ImageView
			// with round display options.
			imageLoader.displayImage(data.getHead_pic_url(),
					textInViewHolder.photoView, option.getRoundOptions());
			textInViewHolder.timeView.setText(data.getChat_date());
			textInViewHolder.contentView.setText(data.getContent());
			break;
		case 1:
			imageLoader.displayImage(data.getHead_pic_url(),
					textOutViewHolder.photoView, option.getRoundOptions());
			textOutViewHolder.timeView.setText(data.getChat_date());
			textOutViewHolder.contentView.setText(data.getContent());
			break;
		case 2:
			imageLoader.displayImage(data.getHead_pic_url(),
					imageInViewHolder.photoView, option.getRoundOptions());
			imageInViewHolder.timeView.setText(data.getChat_date());
			// The sent picture itself is also shown with the round options. Tapping it opens the
			// full viewer through the listener.
			imageLoader.displayImage(data.getPic_url(),
					imageInViewHolder.imageView, option.getRoundOptions());
			imageInViewHolder.imageView.setOnClickListener(listener);
			break;
		case 3:
			imageLoader.displayImage(data.getHead_pic_url(),
					imageOutViewHolder.photoView, option.getRoundOptions());
			imageOutViewHolder.timeView.setText(data.getChat_date());
			imageLoader.displayImage(data.getPic_url(),
					imageOutViewHolder.imageView, option.getRoundOptions());
			imageOutViewHolder.imageView.setOnClickListener(listener);
			break;
		case 4:
			imageLoader.displayImage(data.getHead_pic_url(),
					audioInViewHolder.photoView, option.getRoundOptions());
			audioInViewHolder.timeView.setText(data.getChat_date());
			// The label is the voice length followed by " '", so 5 shows as "5 '". Rebinding
			// writes this again, which replaces any playback label set by an earlier tap.
			audioInViewHolder.audioView.setText(data.getVoice_length() + " '");
			audioInViewHolder.audioView.setOnClickListener(listener);
			break;
		case 5:
			imageLoader.displayImage(data.getHead_pic_url(),
					audioOutViewHolder.photoView, option.getRoundOptions());
			audioOutViewHolder.timeView.setText(data.getChat_date());
			audioOutViewHolder.audioView.setText(data.getVoice_length() + " '");
			audioOutViewHolder.audioView.setOnClickListener(listener);
			break;
		case 6:
			imageLoader.displayImage(data.getHead_pic_url(),
					addressInViewHolder.photoView, option.getRoundOptions());
			addressInViewHolder.timeView.setText(data.getChat_date());
			// Location rows show only the address text and get no click listener.
			addressInViewHolder.addressView.setText(data.getAddress());
			break;
		case 7:
			imageLoader.displayImage(data.getHead_pic_url(),
					addressOutViewHolder.photoView, option.getRoundOptions());
			addressOutViewHolder.timeView.setText(data.getChat_date());
			addressOutViewHolder.addressView.setText(data.getAddress());
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * 这是ListView CLICK事件系列的监听器
	 */
	private class ChatOnClickListener implements View.OnClickListener {
		/**
		 * This is the message the row showed when the listener was made.
		 */
		private final MessageData data;

		public ChatOnClickListener(final MessageData data) {
			this.data = data;
		}

		@Override
		public void onClick(final View v) {
			// The listener switches on the clicked view's id, so one class serves both the
			// incoming and outgoing image and audio views. Any other id does nothing.
			switch (v.getId()) {
			case R.id.chat_image_in_image:
			case R.id.chat_image_out_image:
				Intent imageIntent;
				imageIntent = new Intent(context, ShowPhotosActivity.class);
				// The viewer receives a one-element array holding just this message's picture url,
				// under "paths".
				imageIntent.putExtra("paths", new String[] { data.getPic_url() });
				context.startActivity(imageIntent);
				break;
			case R.id.chat_audio_in_audio:
			case R.id.chat_audio_out_audio:
				final Intent audioIntent = new Intent(context,
						PlayerService.class);
				audioIntent.putExtra("audio_url", data.getVoice_url());
				// Every tap starts the service with the same voice url. This code does not ask the
				// service whether audio is playing.
				context.startService(audioIntent);
				final TextView view = (TextView) v;
				final String label = view.getText().toString();
				// The label toggle looks only at the text now shown. "播放中..." becomes "停止", and
				// anything else, including the length label, becomes "播放中...".
				if ("播放中...".equals(label)) {
					view.setText("停止");
				} else {
					view.setText("播放中...");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 文字对方接收的类型
	 * 
	 * 
	 */
	private class TextInViewHolder {

		/**
		 * Holders cache a row's child views so that rebinding only sets data. In each holder,
		 * photoView is the sender's avatar and timeView the message time.
		 */
		private ImageView photoView;

		private TextView timeView;

		private TextView contentView;

	}

	/**
	 * 文字自己发出的类型
	 * 
	 * 
	 */
	private class TextOutViewHolder {

		/**
		 * This holder mirrors the incoming text holder but keeps views from the outgoing text
		 * layout.
		 */
		private ImageView photoView;

		private TextView timeView;

		private TextView contentView;

	}

	/**
	 * 图片对方发出的类型
	 * 
	 * 
	 */
	private class ImageInViewHolder {

		/**
		 * In image holders, imageView holds the sent picture and is the view that receives the
		 * click listener.
		 */
		private ImageView photoView;

		private TextView timeView;

		private ImageView imageView;

	}

	/**
	 * 图片自己发出的类型
	 * 
	 * 
	 */
	private class ImageOutViewHolder {

		private ImageView photoView;

		private TextView timeView;

		private ImageView imageView;

	}

	/**
	 * 语音对方发出的类型
	 * 
	 * 
	 */
	private class AudioInViewHolder {

		/**
		 * In audio holders, audioView is a TextView that shows the length label and toggles
		 * between the playback labels on tap.
		 */
		private ImageView photoView;

		private TextView timeView;

		private TextView audioView;

	}

	/**
	 * 语音自己发出的类型
	 * 
	 * 
	 */
	private class AudioOutViewHolder {

		private ImageView photoView;

		private TextView timeView;

		private TextView audioView;

	}

	/**
	 * 位置对方发出的类型
	 * 
	 * 
	 */
	private class AddressInViewHolder {

		/**
		 * In location holders, addressView shows the message's address text.
		 */
		private ImageView photoView;

		private TextView timeView;

		private TextView addressView;

	}

	/**
	 * 位置自己发出的类型
	 * 
	 * 
	 */
	private class AddressOutViewHolder {

		/**
		 * This holder mirrors the incoming location holder but keeps views from the outgoing
		 * location layout.
		 */
		private ImageView photoView;

		private TextView timeView;

		private TextView addressView;

	}

}
