/*
 * Has no layout of its own. It launches the system content picker for images at once and finishes
 * as soon as a result comes back.
 */
package com.xd.ctb.base.selfview;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.xd.ctb.base.BaseActivity;

/**
 * 用系统相册选一张图片，返回文件路径 "path"
 */
public class SelectImageActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// path stays null on cancel, on missing data or when the Uri cannot be resolved. In that
		// case no result is set, so the caller gets the default RESULT_CANCELED.
		String path = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
			path = getPath(data.getData());
		// 没选到图片就是取消
		if (path != null)
			setResult(RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}

	/** 图片的Uri转成文件路径 */
	private String getPath(Uri uri)
	{
		// A file Uri already holds the path. Other Uris are looked up in the MediaStore DATA
		// column, and a null cursor or no first row gives null.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
