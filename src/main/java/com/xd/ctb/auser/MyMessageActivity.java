/*
 * Shows three message lists as swipeable pages of a ViewPager, which is bound through @ViewId
 * during setContentView and so is ready when the adapter is set. The adapter builds its three
 * fragments once, so each page position always returns the same instance.
 */
package com.xd.ctb.auser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.xd.ctb.R;
import com.xd.ctb.auser.frag.BusinessMessageFragment;
import com.xd.ctb.auser.frag.PrivateLetterFragment;
import com.xd.ctb.auser.frag.SysMessageFragment;
import com.xd.ctb.base.BaseFragmentActivity;
import com.xd.ctb.base.ViewId;

/**
 * 我的消息：商家消息、私信、系统消息
 */
public class MyMessageActivity extends BaseFragmentActivity {

	@ViewId(id = R.id.myMessage_viewPager)
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		setTitle("我的消息");
		viewPager.setAdapter(new MFragmentPagerAdapter(getSupportFragmentManager()));
	}

	private class MFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Position 0, 1 and 2 give business, private letter and system messages; titles is read
		 * with the same index, so both arrays must keep the same length and order.
		 */
		private final Fragment[] fragments = { new BusinessMessageFragment(), new PrivateLetterFragment(), new SysMessageFragment() };
		private final String[] titles = { "商家消息", "私信", "系统消息" };

		public MFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
