/*
 * Lets the user search by keyword and open a chosen result's business details, using two server
 * requests sent through NetService. A type picked in a dialog sets search_type. The keyboard
 * search action or the search view calls search(), whose reply, tagged 1003, fills SearchAdapter
 * in refreshUI. Tapping a row reads its business_id and sends a 1010 request while a progress
 * dialog shows. refreshUI closes that dialog and, on success, starts BusinessInfoActivity with the
 * parsed BusinessData; a reply with a nonzero res_code only shows its message.
 */
package com.xd.ctb.abottom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.R;
import com.xd.ctb.abottom.adapter.SearchAdapter;
import com.xd.ctb.aiwant.BusinessInfoActivity;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

public class SearchActivity extends BaseNetActivity implements OnEditorActionListener, OnItemClickListener {

	private static String searchUrl = "/services/search/search";
	private static String businessInfoUrl = "/services/seller/gainSellerInfo";

	private EditText keyWordText;
	private ListView listView;
	private SearchAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Index of the chosen type in the dialog list (0 business, 1 address, 2 service). It stays 0
	 * until the user picks, so a first search goes out as a business search.
	 */
	private int search_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both request URLs are handed to the base activity before the layout is inflated; each
		// request below is sent to one of them.
		setAction(new String[] { searchUrl, businessInfoUrl });
		setContentView(R.layout.activity_search);
		init();
	}

	private void init() {
		keyWordText = (EditText) findViewById(R.id.search_editText_keyword);
		keyWordText.setOnEditorActionListener(this);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new SearchAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Dispatches by view id. The type label opens a picker, and the search view runs the same
	 * blank-keyword check as the keyboard action.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.search_textView_type:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("搜索类型");
			final String[] items = { "商家", "地址", "服务" };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextView textView = (TextView) v;
					textView.setText(items[which]);
					// The dialog index itself is sent as search_type, so reordering the items
					// changes the value sent.
					search_type = which;
				}
			});
			builder.create().show();
			break;
		case R.id.search:
			String keyword = keyWordText.getText().toString();
			if ("".equals(keyword.trim())) {
				ToastUtils.showToast("请输入关键词");
				break;
			}
			search(keyword);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String keyword = keyWordText.getText().toString();
			if ("".equals(keyword.trim())) {
				ToastUtils.showToast("请输入关键词");
			} else {
				search(keyword);
			}
		}
		// Returning false leaves the event unconsumed, so the editor's default handling still
		// runs.
		return false;
	}

	private void search(String keyword) {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1003);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("search_type", search_type);
		data.put("search_key", keyword);
		// Only the first page of 12 results is requested; nothing here asks for later pages.
		data.put("page_index", 0);
		data.put("page_size", 12);
		params.put("data", data);
		NetService.addTask(new Task(searchUrl, params));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
		// The cast needs the value to be a Double, and a missing key fails on unboxing. The id is
		// then truncated to int, so 42.0 becomes 42.
		double business_id = (Double) map.get("business_id");
		getBusinessInfo((int) business_id);
	}

	private void getBusinessInfo(int business_id) {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1010);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("business_id", business_id);
		params.put("data", data);
		NetService.addTask(new Task(businessInfoUrl, params));

		// A new dialog is made for each lookup, and refreshUI dismisses the current one when any
		// reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("获取商家详细信息...");
		progressDialog.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (res_code != 0)
			ToastUtils.showToast(res_msg);
		else {
			switch (req_type) {
			case 1003:
				Type type = new TypeToken<List<Map<String, Object>>>() {
				}.getType();
				List<Map<String, Object>> list = JsonUtils.fromJson(data, type);
				// An empty or null result is still passed to the adapter after the toast.
				if (list == null || list.isEmpty())
					ToastUtils.showToast("无搜索结果数据");
				adapter.refreshData(list);
				break;

			case 1010:
				BusinessData businessData = JsonUtils.fromJson(data, BusinessData.class);
				if (businessData == null) {
					ToastUtils.showToast("无商家数据");
					break;
				}
				startActivity(new Intent(this, BusinessInfoActivity.class)
						.putExtra("businessData", businessData));
				break;

			default:
				break;
			}
		}
	}
}
