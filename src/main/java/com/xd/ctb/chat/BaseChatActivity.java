/*
 * Provides the shared chat input screen: a text bar and a hold-to-talk voice bar that swap
 * visibility, plus a toggled panel that opens a location or image picker. Clicks, picker results
 * and finished recordings all end in one of four abstract send methods, which a subclass
 * implements. A touch on the talk button drives recording: a press starts RecordManager and a
 * volume-polling runnable, sliding above the button flags a cancel, and release or cancel stops
 * both, then discards or sends the file. startTime, isCancel and showOther carry state between
 * these separate callbacks.
 */
package com.xd.ctb.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseListActivity;
import com.xd.ctb.base.selfview.SelectImageActivity;
import com.xd.ctb.base.selfview.SelectLocationActivity;
import com.xd.ctb.media.RecordManager;

import java.io.File;

public abstract class BaseChatActivity extends BaseListActivity implements
		View.OnClickListener, View.OnTouchListener {

	protected LinearLayout textLayout;
	protected EditText contentText;
	protected LinearLayout soundLayout;
	protected Button talkButton;
	protected ImageView volumeView;
	protected ImageView cancelView;
	protected LinearLayout otherLayout;
	protected Button addrButton;
	protected Button imageButton;

	protected ImageButton textAddButton;
	protected ImageButton soundAddButton;
	protected ImageButton sendButton;
	protected ImageButton textButton;
	protected ImageButton soundButton;

	private InputMethodManager imm;

	/**
	 * Mirrors otherLayout's visibility; showOrHideOther is the only place that changes either one,
	 * and it always flips both together.
	 */
	private boolean showOther;// 是否显示其它按钮

	private RecordManager recordManager;

	private long startTime;// 录音开始时间
	private boolean isCancel;// 是否取消录音

	/**
	 * Installed on the list view in init; a subclass may set its own adapter on the same list view
	 * afterwards.
	 */
	private ChatAdapter adapter;// 数据适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// findViews must run before init, because init attaches listeners to the views found here,
		// and both need the layout set first.
		findViews();

		init();

	}

	/**
	 * 找到控件
	 */
	private void findViews() {
		// 文字
		textLayout = (LinearLayout) findViewById(R.id.chat_layout_text);
		soundButton = (ImageButton) findViewById(R.id.chat_imageButton_showSound);
		textAddButton = (ImageButton) findViewById(R.id.chat_imageButton_text_add);
		contentText = (EditText) findViewById(R.id.chat_editText_content);
		sendButton = (ImageButton) findViewById(R.id.chat_imageButton_send);

		// 语音
		soundLayout = (LinearLayout) findViewById(R.id.chat_layout_sound);
		textButton = (ImageButton) findViewById(R.id.chat_imageButton_showText);
		soundAddButton = (ImageButton) findViewById(R.id.chat_imageButton_sound_add);
		talkButton = (Button) findViewById(R.id.chat_Button_sound);
		cancelView = (ImageView) findViewById(R.id.chat_imageView_sound_cancel);
		volumeView = (ImageView) findViewById(R.id.chat_imageView_sound_volume);

		// 其它
		otherLayout = (LinearLayout) findViewById(R.id.chat_LinarLayout_other);
		addrButton = (Button) findViewById(R.id.chat_button_addr);
		imageButton = (Button) findViewById(R.id.chat_button_image);

	}

	/**
	 * 初始化
	 */
	private void init() {
		// 监听事件
		soundButton.setOnClickListener(this);
		textAddButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		soundAddButton.setOnClickListener(this);
		addrButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);

		// Used to show the keyboard when switching to the text bar and to hide it when switching
		// to voice or toggling the extra panel.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The talk button gets a touch listener, not a click listener, because recording follows
		// the press and the release separately.
		talkButton.setOnTouchListener(this);

		recordManager = RecordManager.getInstance();

		adapter = new ChatAdapter(this);

		this.getListView().setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_imageButton_showText:
			soundLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.VISIBLE);
			imm.showSoftInput(contentText, 0);
			break;
		case R.id.chat_imageButton_showSound:
			textLayout.setVisibility(View.GONE);
			soundLayout.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
			break;
		case R.id.chat_imageButton_send:
			// The text goes to sendText as typed, even if empty; the subclass decides whether to
			// reject it, and the field is cleared either way.
			String content = contentText.getText().toString();
			sendText(content);
			contentText.setText("");
			break;
		case R.id.chat_imageButton_sound_add:
		// Both add buttons share one toggle, since only one of the two bars is visible at a time.
		case R.id.chat_imageButton_text_add:
			showOrHideOther();
			break;
		case R.id.chat_button_addr:
			// Picking an option closes the panel before the picker opens.
			showOrHideOther();
			// Request code 0 marks the location picker and 1 the image picker; onActivityResult
			// switches on these same values.
			startActivityForResult(
					new Intent(BaseChatActivity.this,
							SelectLocationActivity.class), 0);
			break;
		case R.id.chat_button_image:
			showOrHideOther();
			startActivityForResult(
					new Intent(BaseChatActivity.this, SelectImageActivity.class),
					1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that returns without RESULT_OK produces no message.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String location = data.getStringExtra("location");
				// Only the location text comes back from the picker; the coordinates are passed as
				// 0.
				double latitude = 0;
				double longitude = 0;
				sendAddress(location, latitude, longitude);
				break;
			case 1:
				String path = data.getStringExtra("path");
				sendImage(path);
				break;
			default:
				break;
			}
		}
	}

	// 发送文本消息
	abstract void sendText(String content);

	// 发送音频消息
	abstract void sendAudio(Long time, File file);

	// 发送图片消息
	abstract void sendImage(String path);

	// 发送位置消息
	abstract void sendAddress(String address, double latitude, double longitude);

	/*************************************/
	/****************录音*****************/
	/*************************************/

	private final Handler handler = new Handler();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(R.drawable.chat_talkbutton_pressed);
			isCancel = false;
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// Y is relative to the button, so a negative value means the finger is above its top
			// edge; Y = -30 sets cancel, and moving back down to Y = 10 clears it again.
			isCancel = event.getY() < 0;
			recording();
			break;
		// A gesture the system takes away ends as a cancelled recording.
		case MotionEvent.ACTION_CANCEL:
			isCancel = true;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.chat_talkbutton_default);
			endRecord();
			break;
		default:
			break;
		}
		// Returning true keeps this view receiving the MOVE and UP events of the gesture.
		return true;
	}

	/**
	 * 显示或隐藏其它按钮
	 */
	private void showOrHideOther() {

		imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
		if (showOther) {
			otherLayout.setVisibility(View.GONE);
			showOther = false;
		} else {
			otherLayout.setVisibility(View.VISIBLE);
			showOther = true;
		}

	}

	/**
	 * 开始录音
	 */
	private void startRecord() {
		startTime = System.currentTimeMillis();
		recordManager.startRecord();
		volumeView.setVisibility(View.VISIBLE);
		// The first volume refresh comes 100 ms after the start; the runnable then reposts itself.
		handler.postDelayed(runnable, 100);
	}

	/**
	 * 正在录音
	 */
	private void recording() {
		if (isCancel) {
			volumeView.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
		} else {
			cancelView.setVisibility(View.GONE);
			volumeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 结束录音
	 */
	private void endRecord() {
		// Duration is measured on the wall clock from startRecord; a 1500 ms press is under 2000,
		// so the file is deleted and the too-short toast is shown.
		long time = System.currentTimeMillis() - startTime;
		File file = recordManager.endRecord();
		// Removing the callback ends the polling loop; without it the runnable would keep
		// reposting itself after recording stops.
		handler.removeCallbacks(runnable);
		volumeView.setVisibility(View.GONE);
		cancelView.setVisibility(View.GONE);
		// Cancel is checked before duration, so a long recording that was cancelled is also
		// discarded.
		if (isCancel) {
			file.delete();
			Toast.makeText(BaseChatActivity.this, "取消发送", Toast.LENGTH_SHORT)
					.show();
		} else if (time < 2000) {
			file.delete();
			Toast.makeText(BaseChatActivity.this, "时间太短", Toast.LENGTH_SHORT)
					.show();
		} else {
			sendAudio(time, file);
		}
	}

	/**
	 * Maps the recorder's volume level to an icon: levels 0 and 1 share the first image, and any
	 * value outside 0–7 leaves the current image unchanged. It reschedules itself every 100 ms
	 * until endRecord removes it.
	 */
	private final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			int level = recordManager.getVolume();
			switch (level) {
			case 0:
			case 1:
				volumeView.setImageResource(R.drawable.sound1);
				break;
			case 2:
				volumeView.setImageResource(R.drawable.sound2);
				break;
			case 3:
				volumeView.setImageResource(R.drawable.sound3);
				break;
			case 4:
				volumeView.setImageResource(R.drawable.sound4);
				break;
			case 5:
				volumeView.setImageResource(R.drawable.sound5);
				break;
			case 6:
				volumeView.setImageResource(R.drawable.sound6);
				break;
			case 7:
				volumeView.setImageResource(R.drawable.sound7);
				break;
			default:
				break;
			}
			handler.postDelayed(runnable, 100);
		}
	};

}
