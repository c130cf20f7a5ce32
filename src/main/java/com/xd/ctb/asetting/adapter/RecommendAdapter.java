/*
 * Feeds a list view with recommended-app rows. A caller hands a list to refresh, and the view then
 * asks for counts and items. getView fills one recycled row per position with an image, three text
 * fields and a download button. Pressing the button passes the item's download URL to whatever
 * activity handles a VIEW intent for it.
 */
package com.xd.ctb.asetting.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.entity.RecommendData;
import com.xd.ctb.media.ImageOption;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before the first refresh. refresh swaps in the caller's
	 * own list object.
	 */
	private ArrayList<RecommendData> datas = new ArrayList<RecommendData>();
	private Context context;
	
	public RecommendAdapter(Context context){
		this.context = context;
	}
	
	public void refresh(ArrayList<RecommendData> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public RecommendData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row exists. The new row's child views are looked up
		// once and kept as a ViewHolder tag, so later reuses skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_setting_recommend, null);
			holder.picView = (ImageView)convertView.findViewById(R.id.img_setting_recommend_pic_url);
			holder.name = (TextView)convertView.findViewById(R.id.txt_setting_recommend_name);
			holder.version = (TextView)convertView.findViewById(R.id.txt_setting_recommend_version);
			holder.desc = (TextView)convertView.findViewById(R.id.txt_setting_recommend_desc);
			holder.download = (Button)convertView.findViewById(R.id.btn_download);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final RecommendData bean = datas.get(position);
		ImageLoader.getInstance().displayImage(bean.getPic_url(), holder.picView,ImageOption.getInstance().getRoundOptions());
		holder.name.setText(bean.getName());
		holder.version.setText(bean.getVersion());
		holder.desc.setText(bean.getDesc());
		// A new listener is set on every bind and replaces the one from the row's previous
		// position. This way a recycled button opens the URL of the item it now shows.
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(bean.getDownload_url());
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(downloadIntent);
			}
			
		});
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView picView;
		private TextView name;
		private TextView version;
		private TextView desc;
		private Button download;
	}
}
