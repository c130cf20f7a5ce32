/*
 * Shows the business's small photos in a grid, and tapping one opens ShowPhotosActivity at that
 * photo. onActivityCreated feeds PhotoAdapter once with the samall_photos array from
 * BusinessInfoActivity.businessData. getView loads each path into its cell with ImageLoader and
 * reuses recycled cells through a ViewHolder. The click handler passes the adapter's whole array
 * plus the tapped position, so the viewer can page through every photo.
 */
package com.xd.ctb.aiwant.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.aiwant.BusinessInfoActivity;
import com.xd.ctb.base.BaseFragment;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.ShowPhotosActivity;

public class PhotosFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	@ViewId(id = R.id.business_info_photo_grid)
	private GridView gridView;

	private PhotoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_business_photos, null);
		findViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		adapter = new PhotoAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		adapter.refresh(BusinessInfoActivity.businessData.getSamall_photos());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ShowPhotosActivity.class);
		// The adapter's array is the one the grid shows, so "current_index" points at the tapped
		// image.
		intent.putExtra("paths", adapter.getPaths());
		intent.putExtra("current_index", position);
		startActivity(intent);
	}

	public class PhotoAdapter extends BaseAdapter {
		

		private final Context context;

		private String[] samall_photos;

		public PhotoAdapter(Context context) {
			this.context = context;
			// Until refresh is called, the grid reports six empty slots.
			samall_photos = new String[6];
		}

		public void refresh(String[] samall_photos) {
			// The caller's array is kept by reference, and notifyDataSetChanged makes the grid
			// redraw with its length and paths.
			this.samall_photos = samall_photos;
			notifyDataSetChanged();
		}

		public String[] getPaths() {
			return samall_photos;
		}

		@Override
		public int getCount() {
			return samall_photos.length;
		}

		@Override
		public String getItem(int position) {
			return samall_photos[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0. onItemClick uses only the position, never the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated and its ImageView cached in a ViewHolder tag. Recycled cells
			// reuse that holder and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.griditem_business_info_photo, null);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.business_info_image_photo);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(samall_photos[position], holder.photo);
			return convertView;
		}
		
		private class ViewHolder{
			ImageView photo;
		}
	}

}
