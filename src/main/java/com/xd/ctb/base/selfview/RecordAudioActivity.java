/*
 * Press-and-hold audio recorder screen. Touch down starts RecordManager and a runnable that maps
 * getVolume every 100 ms to sound images. Sliding above the button shows a cancel image, and
 * release or a system cancel stops recording. A cancelled or sub-2-second clip is deleted with a
 * toast; otherwise the file and its duration in milliseconds go back with RESULT_OK.
 */
package com.xd.ctb.base.selfview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.media.RecordManager;

import java.io.File;

public class RecordAudioActivity extends BaseActivity implements View.OnTouchListener
{
	@ViewId(id = R.id.record_audio_button)
	private Button recordButton;
	@ViewId(id = R.id.record_audio_imageView_sound_volume)
	private ImageView volumeView;
	@ViewId(id = R.id.record_audio_imageView_sound_cancel)
	private ImageView cancelView;

	private final RecordManager recordManager = RecordManager.getInstance();
	private final Handler handler = new Handler();
	/**
	 * Reset on touch down, updated on each move and read in endRecord to decide between deleting
	 * and returning the clip.
	 */
	private boolean isCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		init();
	}

	private void init()
	{
		// 设置可触碰的状态
		recordButton.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// 设置按下按钮的背景
			v.setBackgroundResource(R.drawable.chat_talkbutton_pressed);
			isCancel = false;
			startRecord();
			break;
		// 手势被系统收回时按取消录音结束
		case MotionEvent.ACTION_CANCEL:
			isCancel = true;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.selector_imagebutton_orange);
			endRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// y is relative to the button, so any negative value means the finger is above its top
			// edge; moving back down clears the cancel state.
			isCancel = event.getY() < 0.0F;
			recording();
			break;
		default:
			break;
		}
		// Returning true keeps MOVE and UP events coming to this listener for the whole gesture.
		return true;
	}

	/** 开始录音 */
	private void startRecord()
	{
		startTime = System.currentTimeMillis();
		recordManager.startRecord();
		// 显示声音效果
		volumeView.setVisibility(View.VISIBLE);
		// 获取分贝
		handler.postDelayed(runnable, 100);
	}

	/**
	 * Set in startRecord and subtracted in endRecord to get the clip length.
	 */
	private long startTime;
	private final Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			int value = recordManager.getVolume();
			// Levels 0 and 1 share the first image; values outside 0–7 keep the previous image.
			switch (value)
			{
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
			// Reposts itself, so polling continues every 100 ms until endRecord removes it.
			handler.postDelayed(runnable, 100);
		}
	};

	/** 正在录音... */
	private void recording()
	{
		if (isCancel)
		{
			// 换取消图片
			volumeView.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
		}
		else
		{
			// 换分贝图片
			cancelView.setVisibility(View.GONE);
			volumeView.setVisibility(View.VISIBLE);
		}
	}

	/** 结束录音 */
	private void endRecord()
	{
		// Press at 10000 ms and release at 11500 ms gives 1500, which is below 2000, so the clip
		// counts as too short.
		long time = System.currentTimeMillis() - startTime;
		File file = recordManager.endRecord();
		// Stops the volume polling loop.
		handler.removeCallbacks(runnable);
		volumeView.setVisibility(View.GONE);
		cancelView.setVisibility(View.GONE);
		if (isCancel)
		{
			file.delete();
			Toast.makeText(this, "取消录音", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (time < 2000)
			{
				file.delete();
				Toast.makeText(this, "时间太短", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent intent = new Intent();
				// The File is put as a Serializable extra and the duration as a long.
				intent.putExtra("audioFile", file);
				intent.putExtra("time", time);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
