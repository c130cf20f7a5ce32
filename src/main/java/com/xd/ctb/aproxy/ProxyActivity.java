/*
 * Screen that only inflates activity_proxy and sets its title; it adds no behavior of its own.
 */
package com.xd.ctb.aproxy;

import android.os.Bundle;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;

/**
 * 代办
 */
public class ProxyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proxy);
		setTitle("代办");
	}
}
