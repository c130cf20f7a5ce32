/*
 * Fills the system message tab with an empty string adapter and an empty-state text once the
 * activity exists.
 */
package com.xd.ctb.auser.frag;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.xd.ctb.base.BaseListFragment;

public class SysMessageFragment extends BaseListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 没有取系统消息的接口：显示空列表，不一直转圈
		setEmptyText("暂无系统消息");
		// Setting an adapter, even an empty one, is what makes the list show the empty text.
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1));
	}
}
