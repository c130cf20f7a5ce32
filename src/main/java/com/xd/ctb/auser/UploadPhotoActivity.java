/*
 * Uploads one picture with a description. init opens SelectImageActivity at once. A result from it
 * stores the chosen path and shows a preview, while any other result closes this screen. Pressing
 * OK reads the file, encodes it in Base64, and passes it with the description to
 * netUserManager.uploadPhoto. Success arrives as a broadcast with action "126"; its receiver sets
 * RESULT_OK and finishes.
 */
package com.xd.ctb.auser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.SelectImageActivity;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;
import com.xd.ctb.util.FileUtil;

import java.io.File;

/**
 * 上传图片
 */
public class UploadPhotoActivity extends BaseActivity {

	@ViewId(id = R.id.upload_photo_editText_desc)
	private EditText descText;
	@ViewId(id = R.id.upload_photo_imageView)
	private ImageView imageView;
	/**
	 * Null until a picture is chosen; uploadPhoto does nothing while it is null.
	 */
	private String image_path;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final NetUserManager netUserManager = NetUserManagerImpl.getInstance();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(
					context,
					"上传成功",
					Toast.LENGTH_SHORT)
					.show();
			UploadPhotoActivity.this.setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_photo);
		init();
	}

	private void init() {
		startActivityForResult(new Intent(this, SelectImageActivity.class), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(
				receiver,
				new IntentFilter(String.valueOf(126)));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.upload_photo_imageView:
			// Tapping the preview opens the picker again; cancelling this second pick also
			// finishes the screen, because onActivityResult treats every non-OK result the same
			// way.
			startActivityForResult(new Intent(this, SelectImageActivity.class), 0);
			break;
		case R.id.upload_photo_button_ok:
			uploadPhoto();
			break;

		default:
			break;
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadPhoto() {
		if (image_path != null) {
			String desc = descText.getText().toString();
			byte[] pic_byte = FileUtil.getBytesFromFile(new File(image_path));
			// Base64.DEFAULT inserts a line break every 76 output characters.
			String pic_base64 = Base64.encodeToString(pic_byte, Base64.DEFAULT);
			netUserManager.uploadPhoto("", pic_base64, desc);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			image_path = (String) data.getSerializableExtra("path");
			imageLoader.displayImage("file://" + image_path, imageView);
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

}
