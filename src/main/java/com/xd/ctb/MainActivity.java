/*
 * Builds the home screen from a grid of feature tiles, a top pager and a bottom news line, and
 * sends taps on them to other screens. onCreate runs initView to inflate and place the tiles, then
 * init, which reads the "mainData" object that the welcome screen put into the application context
 * and fills the pager, circle tile and news line from it. A single Runnable on the main-thread
 * Handler moves the pager and the news line on each period. onResume posts it and onPause removes
 * it, so it runs only while the screen is in front. onResume also shows the title buttons that
 * match the login state.
 */
package com.xd.ctb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.abottom.NearbyListActivity;
import com.xd.ctb.abottom.NewsActivity;
import com.xd.ctb.abottom.PromoActivity;
import com.xd.ctb.abottom.SearchActivity;
import com.xd.ctb.acircle.CircleActivity;
import com.xd.ctb.aisearch.ISearchActivity;
import com.xd.ctb.aiwant.IWantMapActivity;
import com.xd.ctb.aproxy.ProxyActivity;
import com.xd.ctb.asetting.RecommendActivity;
import com.xd.ctb.auser.CtbActivity;
import com.xd.ctb.auser.LoginActivity;
import com.xd.ctb.auser.RegisterActivity;
import com.xd.ctb.auser.SettingsActivity;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.ADImageData;
import com.xd.ctb.entity.MainCircleData;
import com.xd.ctb.entity.MainData;
import com.xd.ctb.entity.UserData;

import java.util.ArrayList;
import java.util.List;

import me.maxmal.view.MetroItem;
import me.maxmal.view.MetroView;

/**
 * 主页面
 * 
 */
public class MainActivity extends MainInitActivity implements View.OnClickListener {

	private Button registerButton , loginButton , userButton;
	
	private ViewPager viewPager;
	private MFragmentPagerAdapter fragmentPagerAdapter;

	private TextView contentView,audioView,newsView;
	private ImageView imageView;
	
	/**
	 * Position in news of the text the next rotation tick shows; it wraps to 0 after the last
	 * text.
	 */
	private int index;
	private String[] news;
	
	private final Handler handler = new Handler();
	/**
	 * Rotation period in milliseconds; it stays 5000 until init replaces it with the server
	 * interval.
	 */
	private int topTime = 5000;
	/**
	 * Each tick moves the pager one page forward or back to the first page, updates the news line,
	 * then posts itself again. One post keeps the chain going until removeCallbacks stops it.
	 */
	private final Runnable topRunnable = new Runnable() {
		// Keeps its own page counter, apart from the pager's current item, so after a manual swipe
		// the next tick still moves on from this value.
		private int currentItem = 0;
		public void run() {
			//=========================================== 顶部广告
			int max = fragmentPagerAdapter.getCount();
			// With 3 pages (weather plus two ads), ticks go 0→1→2 with animation, then jump back
			// to 0 without it.
			if (currentItem < max - 1) {
				currentItem++;
				viewPager.setCurrentItem(currentItem);// 切换到下一个
			} else {
				currentItem = 0;
				viewPager.setCurrentItem(currentItem, false);// 直接跳到第一个，不显示动画效果
			}
			
			//=========================================== 底部新闻
			if(news != null && news.length>0){
				// With 3 texts, successive ticks show news[0], news[1], news[2], then news[0]
				// again. When no texts arrived, the null and length check skips this step.
				newsView.setText( news[index] );
				index ++;
				if(index == news.length){
					index = 0;
				}
			}
			// The next tick is always scheduled, even when there is no news.
			handler.postDelayed(topRunnable, topTime);// 延时切换fragment
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		init();
	}
	
	/**
	 * Inflates each tile layout, wires its clickable parts to onClick and adds it to the
	 * MetroView. The circle tile's text, image and audio views are kept for refreshCircle. This
	 * must run before init, which writes into these views.
	 */
	private void initView(){
		
		registerButton = (Button) findViewById(R.id.register);
		loginButton = (Button) findViewById(R.id.login);
		userButton = (Button) findViewById(R.id.user);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		MetroView metroView = (MetroView) findViewById(R.id.metroView);
		// 可显示的行数和每行显示几个
		metroView.setVisibleItems(4, 5);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View iwantView = inflater.inflate(R.layout.include_main_iwant, null);
		iwantView.setOnClickListener(this);
		metroView.addMetroItem(new MetroItem(iwantView, 0, 1, 0, 3));
		
		View isearchView = inflater.inflate(R.layout.include_main_isearch, null);
		isearchView.setOnClickListener(this);
		metroView.addMetroItem(new MetroItem(isearchView, 1, 1, 0, 3));

		View circleView = inflater.inflate(R.layout.include_main_circle, null);
		circleView.setOnClickListener(this);
		contentView = (TextView) circleView.findViewById(R.id.main_circle_textView_content);
		imageView = (ImageView) circleView.findViewById(R.id.main_circle_imageView_image);
		audioView = (TextView) circleView.findViewById(R.id.main_circle_textView_audio);
		metroView.addMetroItem(new MetroItem(circleView, 0, 2, 3, 2));
		
		View other4View = inflater.inflate(R.layout.include_main_other4, null);
		other4View.findViewById(R.id.main_imageView_carpool).setOnClickListener(this);
		other4View.findViewById(R.id.main_imageView_proxy).setOnClickListener(this);
		other4View.findViewById(R.id.main_imageView_shop).setOnClickListener(this);
		other4View.findViewById(R.id.main_imageView_rescue).setOnClickListener(this);
		metroView.addMetroItem(new MetroItem(other4View, 2, 1, 0, 5));

		View bottomView = inflater.inflate(R.layout.include_main_bottom, null);
		newsView = 	(TextView) bottomView.findViewById(R.id.main_textView_news);
		newsView.setOnClickListener(this);
		bottomView.findViewById(R.id.main_textView_nearby).setOnClickListener(this);
		bottomView.findViewById(R.id.main_textView_search).setOnClickListener(this);
		bottomView.findViewById(R.id.main_textView_youhui).setOnClickListener(this);
		bottomView.findViewById(R.id.main_textView_recommend).setOnClickListener(this);
		metroView.addMetroItem(new MetroItem(bottomView, 3, 1, 0, 5));
		
	}
	
	/**
	 * Everything here depends on mainData. Without it the pager gets no adapter and
	 * fragmentPagerAdapter stays null, so onResume never starts the rotation.
	 */
	private void init(){
		// 主页面信息
		MainData mainData = (MainData) ((AppContext)getApplication()).get("mainData");
		if(mainData != null){
			SharedDao.getInstance().put(mainData);
			//======================================================================================================广告
			fragmentPagerAdapter = new MFragmentPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(fragmentPagerAdapter);
			
			//======================================================================================================天气数据
			fragmentPagerAdapter.refreshAD(mainData);
			// The server interval is in seconds, so 5 becomes 5000 ms. It is set here before
			// onResume posts the first tick, because onCreate runs first.
			topTime = mainData.getAd_pic_interval()*1000;
			
			//======================================================================================================拼车
			MainCircleData mainCircleData = mainData.getChat_top_topic();
			if(mainCircleData != null){
				refreshCircle(mainCircleData);
			}
			
			//======================================================================================================底部新闻
			news = mainData.getAd_txt_firstscreen_bottom();
			if(news!=null && news.length>0){
				// Shows the first text at once. The first tick shows news[0] again, because index
				// is still 0.
				newsView.setText(news[0]);
			}
			
			//======================================================================================================地图id
			SharedDao.getInstance().saveLBSTableId(mainData.getGeotable_id());
		}
	}
	
	/**
	 * Serves the top pager's pages from an in-memory list. After refreshAD, position 0 is the
	 * weather page, followed by one ADImageFragment per ad in server order, so getCount is the
	 * number of ads plus one.
	 */
	private class MFragmentPagerAdapter extends FragmentStatePagerAdapter {
		/** 顶部广告的碎片 */
		private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public MFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void refreshAD(MainData mainData){
			// Clearing first makes a repeated call rebuild the list instead of adding duplicate
			// pages.
			fragments.clear();
			//=======================天气
			WeatherFragment fragment = new WeatherFragment();
			Bundle bundle = new Bundle();
			bundle.putString("limited_car", mainData.getLimited_car());
			bundle.putString("weather", mainData.getWeather());
			bundle.putString("temperature", mainData.getTemperature());
			bundle.putString("wash_car", mainData.getWash_car());
			fragment.setArguments(bundle);
			fragments.add(fragment);
			
			//=======================广告
			List<ADImageData> imageDatas = mainData.getAd_pic_firstscreen_top();
			// A null or empty ad list leaves the weather page as the only page.
			if(imageDatas != null && imageDatas.size() > 0){
				for (ADImageData data : imageDatas) {
					ADImageFragment imageFragment = new ADImageFragment();
					bundle = new Bundle();
					bundle.putString("pic_url", data.getPic_url());
					bundle.putString("out_url", data.getOut_url());
					imageFragment.setArguments(bundle);
					fragments.add(imageFragment);
				}
			}
			// Tells the pager the list changed, so it asks getCount and getItem again.
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	
	/**
	 * 标题栏按键点击
	 * @param v
	 */
	public void onTitleClick(View v){
		// Opens the register, login or user screen according to the id of the tapped title button;
		// any other id does nothing.
		switch(v.getId()){
			case R.id.register:
				startActivity(new Intent(MainActivity.this, RegisterActivity.class));
				break;
			case R.id.login:
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				break;
			case R.id.user:
				startActivity(new Intent(MainActivity.this, CtbActivity.class));
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Handles the tile listeners set in initView by view id; ids not listed here are ignored.
		switch(v.getId()){
			case R.id.setting:
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
				break;
			case R.id.main_textView_news:
				startActivity(new Intent(MainActivity.this, NewsActivity.class));
				break;
			case R.id.main_textView_nearby:
				startActivity(new Intent(MainActivity.this, NearbyListActivity.class));
				break;
			case R.id.main_textView_search:
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
				break;
			case R.id.main_textView_youhui:
				startActivity(new Intent(MainActivity.this, PromoActivity.class));
				break;
			case R.id.main_textView_recommend:
				startActivity(new Intent(MainActivity.this, RecommendActivity.class));
				break;
			case R.id.main_circle_layout:
				startActivity(new Intent(MainActivity.this, CircleActivity.class));
				break;
			case R.id.main_isearch_layout:
				startActivity(new Intent(MainActivity.this, ISearchActivity.class));
				break;
			case R.id.main_iwant_layout:
				startActivity(new Intent(MainActivity.this, IWantMapActivity.class));
				break;
			case R.id.main_imageView_carpool:// 拼车
				// The carpool shortcut opens the circle screen set to one group through the
				// info_type, chat_group_id and chat_group_name extras.
				Intent intent = new Intent(MainActivity.this, CircleActivity.class);
				intent.putExtra("info_type", 0);
				intent.putExtra("chat_group_id", 3);
				intent.putExtra("chat_group_name", "拼车圈");
				startActivity(intent);
				break;
			case R.id.main_imageView_proxy:
				startActivity(new Intent(MainActivity.this, ProxyActivity.class));
				break;
			case R.id.main_imageView_shop:
				Uri uri = Uri.parse("http://www.store.example/");  
				// Opens the shop address in whichever app handles ACTION_VIEW for that URI, such
				// as a browser.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);    
				startActivity(it);
				break;
			case R.id.main_imageView_rescue:
				// The rescue shortcut opens the chat screen with a fixed title and preset
				// to_user_id, service_type and chat_type extras.
				Intent rescueIntent = new Intent(MainActivity.this,ChatActivity.class);
				rescueIntent.putExtra("title", "广播救援需求");
				rescueIntent.putExtra("to_user_id", -1);
				rescueIntent.putExtra("service_type", 5);
				rescueIntent.putExtra("chat_type", 2);
				startActivity(rescueIntent);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeCallbacks in onPause, so coming back does not start a second rotation
		// chain. Without mainData there is no pager adapter and nothing to rotate.
		if (fragmentPagerAdapter != null)
			handler.postDelayed(topRunnable, topTime);// 延时切换fragment
		// Login state is read again on each resume, so a login or logout on another screen shows
		// on return. Logged out shows register and login; logged in shows only the user button.
		UserData userData = (UserData) ((AppContext)getApplication()).get("userData");
		if(userData == null){
			userButton.setVisibility(View.GONE);
			
			registerButton.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
		}else{
			registerButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			
			userButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the rotation while the screen is hidden. Without this, ticks would keep running,
		// and onResume would start a second chain.
		handler.removeCallbacks(topRunnable);
	}
	
	/**
	 * Shows each part of the top circle post only when it is present: the content, picture and
	 * voice views are each hidden when their value is null or empty. The voice label is the length
	 * followed by an apostrophe, so 12 becomes 12'.
	 */
	private void refreshCircle(MainCircleData mainCircleData){
		String content = mainCircleData.getContent();
		if(content == null || "".equals(content)){
			contentView.setVisibility(View.GONE);
		}else{
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(content);
		}
		String url = mainCircleData.getPic_url();
		if(url == null || "".equals(url)){
			imageView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, imageView);
		}
		String audio_url = mainCircleData.getVoice_url();
		if(audio_url == null || "".equals(audio_url)){
			audioView.setVisibility(View.GONE);
		}else{
			audioView.setVisibility(View.VISIBLE);
			audioView.setText(mainCircleData.getVoice_length()+"'");
		}
	}
	
	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		
	}

}
