/*
 * Lists the signed-in user's cars from the cached user data and keeps that cache current. Adding
 * or editing opens EditCarActivity for a result, and a long press offers deletion. Both a delete
 * and a successful edit lead to a user-info reload, whose response replaces the cached user data
 * and refreshes the list. Requests go through NetService, and their responses come back to
 * refreshUI keyed by request type.
 */
package com.xd.ctb.auser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

public class CarsActivity extends BaseNetActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	private ListView listView;
	private CarsAdapter adapter;
	
	/**
	 * Both URLs are passed to setAction before the layout is set; their responses arrive in
	 * refreshUI.
	 */
	private final String deleteCarUrl = "/services/person/deleteCar";
	private final String userDataUrl = "/services/mobile/gainUserInfo";
	
	/**
	 * Shared by the delete and reload requests. Each request replaces it, and refreshUI dismisses
	 * whichever one is showing.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAction(new String[]{deleteCarUrl, userDataUrl});
		setContentView(R.layout.activity_cars);
		init();
	}

	private void init() {
		listView = (ListView)findViewById(R.id.listView);
		adapter = new CarsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refresh();
	}
	
	/**
	 * Requires user data cached in the application; the list shown is that data's vehicle_info.
	 */
	private void refresh(){
		UserData userData = (UserData)((AppContext)getApplication()).get("userData");
		ArrayList<CarData> list = userData.getVehicle_info();
		adapter.refreshData(list);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add:
			// Add and edit both use request code 0. onActivityResult ignores the code and reacts
			// only to RESULT_OK.
			startActivityForResult(new Intent(this, EditCarActivity.class), 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		final CarData carData = (CarData)adapter.getItem(position);
		startActivityForResult(new Intent(this, EditCarActivity.class)
		.putExtra("carData", carData), 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			getUserData();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		final CarData carData = (CarData)adapter.getItem(position);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = {"删除 "+carData.getLicense_plate(), "取消"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only item 0 acts; choosing cancel or dismissing the dialog does nothing.
				switch (which) {
				case 0:
					deleteCar(carData.getVehicle_id());
					break;
				}
			}
		});
		builder.create().show();
		// 长按已处理，松手时不再当作点击打开编辑
		return true;
	}

	private void deleteCar(int vehicle_id){
		final HashMap<String, Object> params = JsonUtils.getStatusMap(1037);
		final HashMap<String, Object> data = new HashMap<String, Object>();
		UserData userData = (UserData)((AppContext)getApplication()).get("userData");
		data.put("user_id", userData.getUser_id());
		// The single id is sent wrapped in a one-element array under vehicles_id.
		data.put("vehicles_id", new int[]{vehicle_id});
		params.put("data", data);
		NetService.addTask(new Task(deleteCarUrl, params));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("删除中...");
		progressDialog.show();
	}
	
	private void getUserData(){
		final HashMap<String, Object> params = JsonUtils.getStatusMap(1055);
		final HashMap<String, Object> data = new HashMap<String, Object>();
		UserData userData = (UserData)((AppContext)getApplication()).get("userData");
		data.put("user_id", userData.getUser_id());
		params.put("data", data);
		NetService.addTask(new Task(userDataUrl, params));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("更新中...");
		progressDialog.show();
	}
	
	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Any nonzero res_code shows the server message and skips the type handling, so a failed
		// delete leaves the list unchanged.
		if(res_code != 0){
			ToastUtils.showToast(res_msg);
			return;
		}
		switch (req_type) {
		
		// A delete is not applied locally. The list changes only after the follow-up 1055 reload
		// returns.
		case 1037:
			getUserData();
			break;
			
		case 1055:
			// The parsed object replaces the cached user data that refresh and later requests
			// read.
			final UserData userData = JsonUtils.fromJson(data, UserData.class);
			((AppContext)getApplication()).put("userData", userData);
			refresh();
			break;
			
		default:
			break;
		}
	}
}
