/*
 * Base Activity that turns broadcast replies into a refreshUI callback. A subclass calls setAction
 * before onResume. The receiver is then registered in onResume and removed in onPause. Each
 * intent's "content" extra is parsed as JSON into req_type, res_code, res_msg and data, which are
 * passed to refreshUI.
 */
package com.xd.ctb.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetActivity extends Activity
{
	public abstract void refreshUI(int req_type, int res_code, String res_msg, String data);

	private IntentFilter intentFilter;

	public void setAction(String[] actions)
	{
		// A null or empty array leaves intentFilter null, and then no receiver is ever registered.
		if (actions == null || actions.length == 0)
			return;

		intentFilter = new IntentFilter();
		for (String action : actions)
		{
			intentFilter.addAction(action);
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Replies arriving while the activity is finishing are dropped without calling
			// refreshUI.
			if (isFinishing())
				return;

			String content = intent.getStringExtra("content");
			// These defaults survive any key that isn't reached. Parsing stops at the first
			// missing key, so content lacking "res_msg" yields the parsed req_type and res_code
			// with res_msg and data null, and refreshUI is still called.
			int req_type = -1;
			int res_code = -1;
			String res_msg = null;
			String data = null;

			try
			{
				JSONObject jsonRoot = new JSONObject(content);
				req_type = jsonRoot.getInt("req_type");
				res_code = jsonRoot.getInt("res_code");
				res_msg = jsonRoot.getString("res_msg");
				data = jsonRoot.getString("data");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			refreshUI(req_type, res_code, res_msg, data);
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		if (intentFilter != null)
			registerReceiver(receiver, intentFilter);
	}

	public void onBack(View view)
	{
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The same null check pairs this call with the registration in onResume.
		if (intentFilter != null)
			unregisterReceiver(receiver);
	}
}
