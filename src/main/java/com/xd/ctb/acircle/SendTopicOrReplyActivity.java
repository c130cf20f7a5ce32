/*
 * Composer for a topic or a reply that may carry text, one image and one voice clip. The image
 * path and the audio file come back from SelectImageActivity and RecordAudioActivity. send()
 * base64-encodes their bytes into TopicParams and calls sendTopicOrReply. Completion arrives as a
 * broadcast with action 204, after which this activity returns RESULT_OK so the caller reloads its
 * list. The broadcast is received only while this screen is resumed.
 */
package com.xd.ctb.acircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.RecordAudioActivity;
import com.xd.ctb.base.selfview.SelectImageActivity;
import com.xd.ctb.entity.TopicParams;
import com.xd.ctb.net.impl.NetCircleManagerImpl;
import com.xd.ctb.util.FileUtil;
import com.xd.ctb.util.ToastUtils;

import java.io.File;

/**
 * 发表话题或回复：文字、图片、语音
 */
public class SendTopicOrReplyActivity extends BaseActivity {

	@ViewId(id = R.id.send_topic_editText_content)
	private EditText contentText;
	@ViewId(id = R.id.send_topic_imageView)
	private ImageView imageView;
	@ViewId(id = R.id.send_topic_button_voice)
	private Button voiceButton;

	/**
	 * Identifiers are set in onCreate, while content and media are added in send.
	 */
	private final TopicParams params = new TopicParams();
	/**
	 * Stays null until an image is picked; send attaches the image only when this is set.
	 */
	private String image_path;
	private File audioFile;
	/**
	 * Recording length in milliseconds from the "time" extra, with 0 when that extra is missing.
	 */
	private long time;

	/** 发表成功 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any 204 broadcast counts as success; no extras are read from it.
			SendTopicOrReplyActivity.this.setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_topic_or_reply);
		Intent intent = getIntent();
		// reply_type 1 replies to topic_id, and 0 posts a topic to chat_group_id; missing extras
		// default to 0.
		params.reply_type = intent.getIntExtra("reply_type", 0);
		params.chat_group_id = intent.getIntExtra("chat_group_id", 0);
		params.topic_id = intent.getIntExtra("topic_id", 0);
		setTitle(params.reply_type == 1 ? "回复" : "发表话题");
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(String.valueOf(204)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_topic_button_image:// 图片
			startActivityForResult(new Intent(this, SelectImageActivity.class), 0);
			break;
		case R.id.send_topic_button_voice:// 语音
			startActivityForResult(new Intent(this, RecordAudioActivity.class), 1);
			break;
		case R.id.send_topic_button_send:// 发送
			send();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				image_path = data.getStringExtra("path");
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://" + image_path, imageView);
				break;
			case 1:
				audioFile = (File) data.getSerializableExtra("audioFile");
				time = data.getLongExtra("time", 0);
				// Integer division gives whole seconds; for example, 12500 ms shows as 12.
				voiceButton.setText("语音 " + time / 1000 + "‘");
				break;
			}
		}
	}

	private void send() {
		String content = contentText.getText().toString();
		// 文字、图片、语音都没有时不发送
		if ("".equals(content.trim()) && image_path == null && audioFile == null) {
			ToastUtils.showToast("不能发送空信息");
			return;
		}
		// The content is stored untrimmed, exactly as typed.
		params.content = content;
		if (image_path != null)
			params.pic_base64 = Base64.encodeToString(FileUtil.getBytesFromFile(new File(image_path)), Base64.DEFAULT);
		if (audioFile != null) {
			params.voice_base64 = Base64.encodeToString(FileUtil.getBytesFromFile(audioFile), Base64.DEFAULT);
			// 整秒
			params.voice_length = (int) (time / 1000);
		}
		// The outcome is not returned here; the activity waits for the 204 broadcast.
		NetCircleManagerImpl.getInstance().sendTopicOrReply(params);
	}
}
