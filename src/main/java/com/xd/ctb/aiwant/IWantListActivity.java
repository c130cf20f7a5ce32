/*
 * Shows a list of nearby businesses handed over in the "businessPoiDatas" intent extra, with three
 * header labels that each open a choice dialog and write the picked entry back into themselves.
 * Tapping the row of an authenticated business posts a seller-info request. The shared netHandler
 * parses the reply into BusinessData and opens the business detail screen with it. The options
 * menu swaps this screen for the map screen by starting it and finishing this one, matching the
 * map screen's own list action.
 */
package com.xd.ctb.aiwant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.aiwant.adapter.IWantListAdapter;
import com.xd.ctb.base.BaseListActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.entity.BusinessPoiData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IWantListActivity extends BaseListActivity implements View.OnClickListener {
	
	/**
	 * Fields marked with ViewId are not assigned in this class, yet init dereferences them right
	 * after setContentView, so they must already be bound by then.
	 */
	@ViewId(id = R.id.iwant_list_textView_distance)
	private TextView distanceView;
	@ViewId(id = R.id.iwant_list_textView_star)
	private TextView starView;
	@ViewId(id = R.id.iwant_list_textView_all)
	private TextView allView;
	
	private ListView listView;
	private IWantListAdapter adapter;
	
	/**
	 * One handler serves every seller-info request. It shows a loading dialog when a request
	 * starts and hides it when the request finishes. On a result it opens the detail screen only
	 * if the JSON parses to a non-null BusinessData; a failed parse is dropped without any
	 * message.
	 */
	private final NetHandler netHandler = new NetHandler() {
		
		private LoadingDialog loadingDialog;

		@Override
		public void onStart() {
			super.onStart();
			
			loadingDialog = new LoadingDialog(AppContext.context);
			loadingDialog.show();
		}
		
		@Override
		public void onResult(int req_type, String data) {
			BusinessData businessData = JsonUtils.fromJson(data, BusinessData.class);
			if (businessData != null) {
				Intent intent = new Intent(IWantListActivity.this, BusinessInfoActivity.class);
				intent.putExtra("businessData", businessData);
				startActivity(intent);
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			
			// The null and isShowing guards keep onFinish harmless if onStart never built the
			// dialog or the dialog was already closed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
			
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_i_want_list);
		
		init();
	}

	private void init() {
			
			distanceView.setOnClickListener(this);
			starView.setOnClickListener(this);
			allView.setOnClickListener(this);
			
			listView = getListView();
			adapter = new IWantListAdapter(this);
			listView.setAdapter(adapter);
			
			// The map screen adds this extra only after it has received search results, so the
			// adapter can receive null here.
			ArrayList<BusinessPoiData> businessPoiDatas = (ArrayList<BusinessPoiData>) getIntent().getSerializableExtra("businessPoiDatas");
			adapter.refreshData(businessPoiDatas);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.i_want_list, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_map:
			//list to map
			startActivity(new Intent(this, IWantMapActivity.class));
			// Finishing after starting the map means the list does not stay behind it; the map
			// screen does the same in the other direction.
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iwant_list_textView_distance:
			showDistanceDialog();
			break;
		case R.id.iwant_list_textView_star:
			showStarDialog();
			break;
		case R.id.iwant_list_textView_all:
			showAllDialog();
			break;

		default:
			break;
		}
	}
	
	public void showDistanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Picking an entry only replaces this header's text with the chosen string. The star and
		// all headers below follow the same pattern, each with its own string array.
		final String[] items = getResources().getStringArray(R.array.spinner_distance);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				distanceView.setText(items[which]);
			}
		});
		
		builder.create().show();
	}
	
	public void showStarDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = getResources().getStringArray(R.array.spinner_star);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				starView.setText(items[which]);
			}
		});
		
		builder.create().show();
	}
	
	public void showAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = getResources().getStringArray(R.array.spinner_all);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				allView.setText(items[which]);
			}
		});
		
		builder.create().show();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		BusinessPoiData data = (BusinessPoiData) adapter.getItem(position);
		// Only businesses flagged 1 load details; tapping any other row does nothing beyond the
		// base handling.
		if (data.getIsauthenticate() == 1) {
			//认证商家
			getBusinessInfo(data.getBusiness_id());
		}
		
	}
	
	private void getBusinessInfo(int business_id) {
		// The request body is the status map for code 1010 with a nested "data" object holding the
		// business id. The answer arrives in netHandler.onResult.
		HashMap<String, Object> params = JsonUtils.getStatusMap(1010);
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		data.put("business_id", business_id);
		
		params.put("data", data);
		MHttpClient.getInstance().post(this, "/services/seller/gainSellerInfo", params, netHandler);
	}
	

}
