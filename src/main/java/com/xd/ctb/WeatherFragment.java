/*
 * Shows the weather page at position 0 of the home pager, joining the pager adapter's arguments
 * with the stored city. onCreateView binds the two text views through findViews. onActivityCreated
 * runs init after that, so the views exist when text is set.
 */
package com.xd.ctb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.ctb.base.BaseFragment;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.util.DateUtil;

public class WeatherFragment extends BaseFragment {
	@ViewId(id = R.id.main_weather_textView)
	private TextView textView;
	@ViewId(id = R.id.main_city_textView)
	private TextView cityView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main_weather, null);
		findViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	private void init(){
		Bundle bundle = getArguments();
		MLocation mLocation = SharedDao.getInstance().getMLocation();
		String city = mLocation.city;
		
		StringBuilder text = new StringBuilder();
		String weather = bundle.getString("weather");
		String temperature = bundle.getString("temperature");
		String wash_car = bundle.getString("wash_car");

		// Builds two lines: the weather, temperature and car-wash text separated by tabs, then
		// today's date and the plate-number restriction text.
		text.append(weather +"\t"+temperature+"\t"+wash_car+"\t\n");
		text.append(DateUtil.currentDate()+"\t");
		text.append("限行尾号：");
		text.append(bundle.getString("limited_car"));
		
		textView.setText(text.toString());
		// Removes every occurrence of the character 市 from the city name before showing it.
		cityView.setText(city.replace("市", ""));
	}
}
