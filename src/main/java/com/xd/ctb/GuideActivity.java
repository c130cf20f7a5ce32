/*
 * Walkthrough screen that pages through text taken from a string-array resource, one centered
 * TextView per entry. The inner adapter creates each page's TextView on demand and removes it when
 * the pager discards it. The start button opens MainActivity and finishes this activity, so
 * pressing back from the main screen does not return here.
 */
package com.xd.ctb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;

/**
 * 导航界面：第一次使用时显示，看完进入主界面
 */
public class GuideActivity extends BaseActivity {

	@ViewId(id = R.id.guide_viewPager)
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// 每页一段说明文字
		viewPager.setAdapter(new GuideAdapter(getResources().getStringArray(R.array.screens1_guide_pages)));
	}

	/**
	 * Only the start button id is handled; any other view id falls through with no effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_button_start:
			// 开启主界面，关闭导航界面
			startActivity(new Intent(GuideActivity.this, MainActivity.class));
			// Finishing here removes the guide from the back stack once MainActivity has been
			// launched.
			finish();
			break;
		}
	}

	private class GuideAdapter extends PagerAdapter {
		private final String[] pages;

		public GuideAdapter(String[] pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			// The page count is the length of the resource array, so adding an entry to the array
			// adds a page.
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the TextView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView textView = new TextView(GuideActivity.this);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(20);
			// Padding is in pixels, 40 on each side, so long text wraps away from the screen
			// edges.
			textView.setPadding(40, 0, 40, 0);
			textView.setText(pages[position]);
			container.addView(textView);
			return textView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view here pairs with addView in instantiateItem; otherwise discarded
			// pages would stay attached to the container.
			container.removeView((View) object);
		}
	}
}
