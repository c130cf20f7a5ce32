/*
 * Shows one advertising image in the home screen's top pager and opens a web page when it is
 * tapped. onCreateView inflates the layout and lets findViews fill the annotated imageView.
 * onActivityCreated then runs init, which reads the "pic_url" and "out_url" arguments set by the
 * pager adapter, loads the picture and sets the click listener.
 */
package com.xd.ctb;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.base.BaseFragment;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.ShowWebActivity;

public class ADImageFragment extends BaseFragment implements View.OnClickListener{
	@ViewId(id = R.id.main_ad_imageView)
	private ImageView imageView;
	
	private String out_url = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main_ad, null);
		findViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init(){
		Bundle bundle = getArguments();
		String url = bundle.getString("pic_url"); 
		out_url = bundle.getString("out_url");
		ImageLoader.getInstance().displayImage(url, imageView);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An ad without a target link can still be tapped, but the tap does nothing.
		if(out_url != null){
			startActivity(new Intent(getActivity(),ShowWebActivity.class).putExtra("url", out_url));
		}
	}

}
