/*
 * Shows a full-screen, swipeable set of images whose addresses come in the launching Intent as the
 * string array "paths". It opens on the page named by "current_index", or page 0 when that extra
 * is absent. onCreate stores the array in the paths field before attaching PhotoAdapter, which
 * reads that same field for its page count and for each page's image, so paths has to be set
 * first.
 */
package com.xd.ctb.base.selfview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;

/**
 * 全屏看图："paths" 图片地址，"current_index" 从第几张开始
 */
public class ShowPhotosActivity extends BaseActivity
{
	@ViewId(id = R.id.show_photos_viewPager)
	private ViewPager viewPager;

	private String[] paths;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title-bar and full-screen requests come before setContentView, because
		// requestWindowFeature has to run before any content is set.
		setContentView(R.layout.activity_show_photos);
		paths = getIntent().getStringArrayExtra("paths");
		viewPager.setAdapter(new PhotoAdapter());
		viewPager.setCurrentItem(getIntent().getIntExtra("current_index", 0));
	}

	private class PhotoAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// The Intent has to carry "paths", and each array entry becomes one page.
			return paths.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView imageView = new ImageView(ShowPhotosActivity.this);
			ImageLoader.getInstance().displayImage(paths[position], imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The ImageView itself is the page key, so isViewFromObject can match pages by
			// identity and destroyItem can remove the view directly.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
