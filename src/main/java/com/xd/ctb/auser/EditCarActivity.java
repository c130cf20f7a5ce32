/*
 * Adds a new vehicle or edits an existing one, depending on whether a CarData arrives in the
 * "carData" intent extra. init picks the mode and fills the form. addOrUpdateCarData checks the
 * three required fields, copies the form into carData and queues either an add (1036) or a modify
 * (1038) request. refreshUI closes the progress dialog, shows the outcome, and on success returns
 * RESULT_OK and finishes so the calling screen can reload.
 */
package com.xd.ctb.auser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;
import me.maxmal.wheel.CarNumDailog;

/**
 * 车辆编辑
 */
public class EditCarActivity extends BaseNetActivity {
	private TextView license_plateView; // 车牌号码
	private EditText vehicle_modelText; // 车型
	private TextView vehicle_typeView; // 本车型号
	private EditText engine_numberText; // 发动机号
	private EditText vehicle_frame_numberText;// 车架号
	private EditText vehicle_register_numberText;// 注册证号
	/**
	 * Maps to the isdefault field as 1 when checked and 0 when unchecked.
	 */
	private CheckBox vehicle_isDefaultBox; // 是否缺省车辆
	private Button okButton; // 确认

	private Animation animation;

	// 用户车辆数据请求路径
	private final String addCarUrl = "/services/person/addCar";
	private final String updateCarUrl = "/services/person/modifyCar";

	/**
	 * After the first save attempt this is never null, even in add mode, because
	 * addOrUpdateCarData creates it.
	 */
	private CarData carData; // 车辆数据，如果不为空则表示是修改信息，为空则表示是新建车辆
	/**
	 * Set once in init and never changed, so it alone decides between add and modify.
	 */
	private boolean isAdd; // 是添加还是更改
	private int user_id; // 用户id
	/**
	 * Replaced by a new dialog on each valid submit and dismissed in refreshUI.
	 */
	private ProgressDialog progressDialog; // 处理活动显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAction(new String[] { addCarUrl, updateCarUrl });
		setContentView(R.layout.activity_edit_car);
		findviews();
		init();
	}

	private void findviews() {
		license_plateView = (TextView) findViewById(R.id.license_plate);
		vehicle_modelText = (EditText) findViewById(R.id.vehicle_model);
		vehicle_typeView = (TextView) findViewById(R.id.vehicle_type);
		engine_numberText = (EditText) findViewById(R.id.engine_number);
		vehicle_frame_numberText = (EditText) findViewById(R.id.frame_number);
		vehicle_register_numberText = (EditText) findViewById(R.id.register_number);
		vehicle_isDefaultBox = (CheckBox) findViewById(R.id.isDefault);
		okButton = (Button) findViewById(R.id.okButton);
	}

	private void init() {
		// Shake played on whichever required field is found empty.
		animation = AnimationUtils.loadAnimation(EditCarActivity.this, R.anim.shake);

		// 获取用户id
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		user_id = userData.getUser_id();

		// The extra's presence alone picks the mode; when editing, the form is prefilled from it.
		carData = (CarData) getIntent().getSerializableExtra("carData");
		if(carData != null) {
			isAdd = false;
			okButton.setText("修改"); // 修改按钮文字内容
			// 更新车辆数据
			license_plateView.setText(carData.getLicense_plate());
			vehicle_modelText.setText(carData.getVehicle_model());
			vehicle_typeView.setText(carData.getVehicle_type());
			engine_numberText.setText(carData.getEngine_number());
			vehicle_frame_numberText.setText(carData.getVehicle_frame_number());
			vehicle_register_numberText.setText(carData.getVehicle_register_number());
			// 是否缺省车辆
			int isDefault = carData.getIsdefault();
			// Only 0 means not default; any other value, such as 1 or 2, checks the box.
			if(isDefault == 0) {
				vehicle_isDefaultBox.setChecked(false);
			} else {
				vehicle_isDefaultBox.setChecked(true);
			}
		} else { // 添加车辆,初始化数据
			isAdd = true;
		}

	}

	// ////////////////////////////////////////////////////////////////////
	// //////////////////////////按钮点击//////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.license_plate: // 车牌号码
				// 特殊数字键盘，特殊的显示样式
				new CarNumDailog(this, license_plateView).show();
				break;
			case R.id.vehicle_type: // 车辆类型
				showCarTypeDialog();
				break;
			case R.id.okButton: // 修改或者添加
				// 判断是执行修改操作还是执行添加操作
				addOrUpdateCarData();
				break;
		}
	}

	/**
	 * 显示车辆所有类型
	 */
	private void showCarTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// final so the anonymous listener below can index into it.
		final String[] items = getResources().getStringArray(R.array.carNum_type);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped position in the carNum_type array, so the chosen text goes
				// straight into the view.
				vehicle_typeView.setText(items[which]);
			}
		});
		builder.create().show();
	}

	/**
	 * 添加或者更新数据
	 */
	private void addOrUpdateCarData() {
		String license_plate = license_plateView.getText().toString(); // 车牌号码
		String vehicle_model = vehicle_modelText.getText().toString(); // 车型
		String vehicle_type = vehicle_typeView.getText().toString(); // 本车型号
		String engine_number = engine_numberText.getText().toString(); // 发动机号
		String vehicle_frame_number = vehicle_frame_numberText.getText().toString();// 车架号
		String vehicle_register_number = vehicle_register_numberText.getText().toString();// 注册证号

		// Checks stop at the first empty field, and only that field shakes; engine,
		// frame and register numbers may be left blank.
		if("".equals(license_plate.trim())) {
			license_plateView.startAnimation(animation);
		} else if("".equals(vehicle_model.trim())) {
			vehicle_modelText.startAnimation(animation);
		} else if("".equals(vehicle_type.trim())) {
			vehicle_typeView.startAnimation(animation);
		} else {
			// In edit mode the received object is overwritten field by field, which keeps its
			// vehicle_id for updateCar.
			if(carData == null) { // 表示是新增数据
				carData = new CarData();
			}
			carData.setLicense_plate(license_plate);
			carData.setVehicle_model(vehicle_model);
			carData.setVehicle_type(vehicle_type);
			carData.setEngine_number(engine_number);
			carData.setVehicle_frame_number(vehicle_frame_number);
			carData.setVehicle_register_number(vehicle_register_number);
			if(vehicle_isDefaultBox.isChecked()) { // 是否设置为缺省
				carData.setIsdefault(1);
			} else {
				carData.setIsdefault(0);
			}
			// Checks isAdd rather than carData: after a failed add carData is already set, but a
			// retry still sends an add.
			if(isAdd) { // 添加操作
				addCar(carData);
			} else { // 更改操作
				updateCar(carData);
			}
			// 显示处理动画
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("处理中...");
			progressDialog.show();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// //////////////////////////更新车辆信息//////////////////////////////////
	// ////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	private void addCar(CarData carData) {
		// 依赖与用户信息,如果请求成功就刷新ui
		HashMap<String, Object> params = JsonUtils.getStatusMap(1036);
		HashMap<String, Object> data = new HashMap<String, Object>();
		// An add identifies the owner by user_id; the modify request below sends vehicle_id
		// instead.
		data.put("user_id", user_id);
		data.put("license_plate", carData.getLicense_plate());
		data.put("vehicle_model", carData.getVehicle_model());
		data.put("vehicle_type", carData.getVehicle_type());
		data.put("engine_number", carData.getEngine_number());
		data.put("vehicle_frame_number", carData.getVehicle_frame_number());
		data.put("vehicle_register_number", carData.getVehicle_register_number());
		data.put("isdefault",carData.getIsdefault());
		params.put("data", data);
		NetService.addTask(new Task(addCarUrl, params));
	}

	@SuppressWarnings("unchecked")
	private void updateCar(CarData carData) {
		// 依赖与用户信息和车辆信息,如果请求用车信息成功就刷新ui
		HashMap<String, Object> params = JsonUtils.getStatusMap(1038);
		HashMap<String, Object> data = new HashMap<String, Object>();
		// vehicle_id comes only from the CarData received in the intent, so it is present only in
		// edit mode.
		data.put("vehicle_id", carData.getVehicle_id());
		data.put("license_plate", carData.getLicense_plate());
		data.put("vehicle_model", carData.getVehicle_model());
		data.put("vehicle_type", carData.getVehicle_type());
		data.put("engine_number", carData.getEngine_number());
		data.put("vehicle_frame_number", carData.getVehicle_frame_number());
		data.put("vehicle_register_number", carData.getVehicle_register_number());
		data.put("isdefault",carData.getIsdefault());
		params.put("data", data);
		NetService.addTask(new Task(updateCarUrl, params));
	}

	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		// 关闭处理活动框
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// On failure the activity stays open with the form intact, so the user can correct it and
		// submit again.
		if(res_code != 0) {
			ToastUtils.showToast(res_msg);
		} else {
			switch (req_type) {
				case 1036:
					ToastUtils.showToast("添加成功");
					break;
				case 1038:
					ToastUtils.showToast("修改成功");
					break;
			}
			// 让相应的页面进行刷新数据
			setResult(RESULT_OK);
			finish();
		}
	}
}
