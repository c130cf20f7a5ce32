/*
 * Loads one user's photo URLs from the server into a grid and opens a photo viewer when a cell is
 * tapped. onCreate reads the user id and from extras, attaches the adapter and calls getPhotos.
 * The network handler replaces the shared paths array and notifies the adapter, which reads paths
 * for both its count and its images. The upload button is shown only when from is 0; it starts
 * UploadPhotoActivity, and an OK result from it reloads the album.
 */
package com.xd.ctb.auser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.ShowPhotosActivity;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册：from 0 为自己的相册（可上传），1 为车友的相册
 */
public class PhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewId(id = R.id.photos_gridView)
	private GridView gridView;
	@ViewId(id = R.id.photos_button_upload)
	private View uploadButton;

	/**
	 * Taken from the user_id extra, -1 when absent, and sent to the server unchanged.
	 */
	private int user_id;
	/** 照片地址 */
	private String[] paths = new String[0];
	private PhotoAdapter adapter;

	/** 相册数据 */
	private final NetHandler netHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			ArrayList<HashMap<String, Object>> list = JsonUtils.fromJson(data, new TypeToken<ArrayList<HashMap<String, Object>>>() {
			}.getType());
			// A null or empty list shows the toast and still falls through, so paths becomes a
			// zero-length array and the grid is cleared instead of keeping the old photos.
			if (list == null || list.isEmpty())
				ToastUtils.showToast("相册中还没有照片");
			paths = new String[list == null ? 0 : list.size()];
			for (int i = 0; i < paths.length; i++) {
				// Each row is expected to hold a pic_url string; the server order is kept, so grid
				// position i always shows paths[i].
				paths[i] = (String) list.get(i).get("pic_url");
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		setTitle("相册");
		user_id = getIntent().getIntExtra("user_id", -1);
		// 自己的相册才能上传
		uploadButton.setVisibility(getIntent().getIntExtra("from", 1) == 0 ? View.VISIBLE : View.GONE);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Called only after the adapter is created, because the response handler calls
		// adapter.notifyDataSetChanged.
		getPhotos();
	}

	/**
	 * 获取相册
	 */
	private void getPhotos() {
		// Builds a request of type 1039 with the user id nested under data; the reply is delivered
		// to netHandler.
		HashMap<String, Object> params = JsonUtils.getStatusMap(1039);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		params.put("data", data);
		MHttpClient.getInstance().post(this, "/services/person/photos/gain", params, netHandler);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photos_button_upload: // 上传照片
			startActivityForResult(new Intent(this, UploadPhotoActivity.class), 0);
			break;
		}
	}

	/**
	 * 上传成功后重新获取相册
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any other result, such as a cancel, leaves the grid
		// unchanged.
		if (resultCode == RESULT_OK)
			getPhotos();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowPhotosActivity.class);
		// The viewer receives the whole paths array together with the tapped position.
		intent.putExtra("paths", paths);
		intent.putExtra("current_index", position);
		startActivity(intent);
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.length;
		}

		@Override
		public String getItem(int position) {
			return paths[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are plain ImageViews, so a recycled convertView can be cast directly. New
			// cells get full width, a fixed height taken from dimens and center-crop scaling.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(PhotosActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.screens1_photo_height)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			ImageLoader.getInstance().displayImage(paths[position], imageView);
			return imageView;
		}
	}
}
