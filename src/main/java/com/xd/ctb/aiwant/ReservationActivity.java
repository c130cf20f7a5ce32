/*
 * Booking form for one business received as the "businessData" extra. init fills the date with
 * today, the phone with the logged-in user's number, and two spinners with the user's license
 * plates and the business's service descriptions. It closes the screen when no user is logged in
 * or the business has no services. onClick checks the OK button's input, packs it into an
 * OrderDetailData and forwards it, with the business and the chosen service position, to
 * ConfirmReservationActivity.
 */
package com.xd.ctb.aiwant;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.entity.BusinessServiceData;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.OrderDetailData;
import com.xd.ctb.entity.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReservationActivity extends BaseActivity {
	
	@ViewId(id = R.id.reservation_spinner_carnumber)
	private IcsSpinner carnumberView;
	@ViewId(id = R.id.reservation_editText_phonenumber)
	private TextView phonenumberView;
	@ViewId(id = R.id.reservation_spinner_servcie)
	private IcsSpinner servcieView;
	@ViewId(id = R.id.reservation_editText_time)
	private TextView timeView;
	@ViewId(id = R.id.reservation_editText_message)
	private TextView messageView;
	
	/**
	 * Kept only so it can be passed on to the confirmation screen.
	 */
	private BusinessData businessData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reservation);
		
		init();
		initListener();
	}

	private void initListener() {
		timeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		
	}
	
	private void showDateDialog() {
		// The picker always opens on today's date, whatever text is already in the time field.
		Calendar cal=Calendar.getInstance();
		DatePickerDialog datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1. Nothing is zero-padded, so month index
				// 2 and day 5 give "<year>-3-5".
				timeView.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
				
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private void init() {
		
		Calendar calendar = Calendar.getInstance();
		// Uses the same unpadded year-month-day format as the date picker, so both ways of setting
		// the field produce the same kind of text.
		timeView.setText(new StringBuilder(String.valueOf(calendar.get(Calendar.YEAR)))
				.append("-")
				.append(calendar.get(Calendar.MONTH) + 1)
				.append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH)).toString());
		
		businessData = (BusinessData) getIntent().getSerializableExtra("businessData");
		UserData userData = (UserData) ((AppContext)getApplication()).get("userData");
		
		// With no logged-in user the screen finishes at once, and the return stops the rest of
		// init from running.
		if (userData == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			phonenumberView.setText(userData.getPhone());
		}
		
		List<CarData> carDatas = userData.getVehicle_info();
		
		
		ArrayList<String> list = new ArrayList<String>();
		for (CarData carData : carDatas) {
			list.add(carData.getLicense_plate());
		}
		// The spinner entries are plate strings in the order of vehicle_info.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, R.layout.spinneritem_reservation, list.toArray());
		
		carnumberView.setAdapter(adapter);
		
		List<BusinessServiceData> serviceDatas = businessData.getBusiness_service();
		
		// A null or empty service list means the business cannot be booked, so the screen closes
		// before any spinner is filled.
		if (serviceDatas == null || serviceDatas.size() <= 0) {
			Toast.makeText(this, "商家没有服务", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		ArrayList<String> serviceList = new ArrayList<String>();
		for (BusinessServiceData serviceData : serviceDatas) {
			serviceList.add(serviceData.getService_desc());
		}
		ArrayAdapter<Object> serviceAdapter = new ArrayAdapter<Object>(this, R.layout.spinneritem_reservation, serviceList.toArray());
		servcieView.setAdapter(serviceAdapter);
		
	}
	
	

	/**
	 * Only the reservation_button_ok id is handled; any other id falls through to default and does
	 * nothing.
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.reservation_button_ok:
			String time = timeView.getText().toString();
			String phone = phonenumberView.getText().toString();
			String message = messageView.getText().toString();
			
			// break leaves the switch, so a failed check shows its toast and no order is built or
			// sent.
			if (TextUtils.isEmpty(time)) {
				Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			OrderDetailData orderDetailData = new OrderDetailData();
			orderDetailData.setLicense_plate(carnumberView.getSelectedItem().toString());
			orderDetailData.setOrder_time(time);
			orderDetailData.setMobile_phone(phone);
			orderDetailData.setContent(message);
			
			Intent intent = new Intent(this, ConfirmReservationActivity.class);
			intent.putExtra("orderDetailData", orderDetailData);
			intent.putExtra("businessData", businessData);
			// The service spinner was filled in business_service order, so this position is also
			// the index of the chosen service in businessData's list.
			intent.putExtra("service_index", servcieView.getSelectedItemPosition());
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}

}
