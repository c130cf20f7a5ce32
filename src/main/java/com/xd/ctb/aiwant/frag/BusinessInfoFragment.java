/*
 * Shows a summary of the business held in the static BusinessInfoActivity.businessData: its photo,
 * name, address, rating, comment count, phone, first promotion, first service, one featured
 * comment and up to five thumbnails. onCreateView binds the @ViewId fields through findViews.
 * onActivityCreated then takes the host activity as a SwitchFragInterface and fills the views
 * once, so the host must implement that interface and set businessData before this point. Taps on
 * the promotion line, the comment block and the photo block ask the host to switch to pages 1, 2
 * and 3.
 */
package com.xd.ctb.aiwant.frag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.aiwant.BusinessInfoActivity;
import com.xd.ctb.aiwant.SwitchFragInterface;
import com.xd.ctb.base.BaseFragment;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.BusinessCommentData;
import com.xd.ctb.entity.BusinessPromoData;
import com.xd.ctb.entity.BusinessServiceData;
import com.xd.ctb.media.ImageOption;

import java.util.List;

public class BusinessInfoFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewId(id = R.id.business_info_content)
	private TextView contentView;
	@ViewId(id = R.id.business_info_phone)
	private TextView phoneView;
	@ViewId(id = R.id.business_info_address)
	private TextView addressView;
	@ViewId(id = R.id.business_info_promotions)
	private TextView promotionView;
	@ViewId(id = R.id.business_info_services)
	private TextView servicesView;
	@ViewId(id = R.id.business_info_name)
	private TextView nameView;
	@ViewId(id = R.id.business_info_ratingBar1)
	private RatingBar businessRatingBar;
	@ViewId(id = R.id.business_info_ratingBar2)
	private RatingBar commentRatingBar;
	@ViewId(id = R.id.business_info_commentNum)
	private TextView commentNumView;
	@ViewId(id = R.id.business_info_nickname)
	private TextView nicknameView;
	@ViewId(id = R.id.business_info_comment_tips)
	private TextView commentTipsView;
	@ViewId(id = R.id.business_info_samall_photos0)
	private ImageView small_photosView0;
	@ViewId(id = R.id.business_info_samall_photos1)
	private ImageView small_photosView1;
	@ViewId(id = R.id.business_info_samall_photos2)
	private ImageView small_photosView2;
	@ViewId(id = R.id.business_info_samall_photos3)
	private ImageView small_photosView3;
	@ViewId(id = R.id.business_info_samall_photos4)
	private ImageView small_photosView4;
	@ViewId(id = R.id.business_info_imageView)
	private ImageView imageView;
	@ViewId(id = R.id.business_info_photo)
	private LinearLayout photoView;
	@ViewId(id = R.id.business_info_comment)
	private LinearLayout commentView;
	/**
	 * Host activity used to change pages; it is null until onActivityCreated runs, and onClick
	 * depends on it.
	 */
	private SwitchFragInterface fragInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_business_info, null);
		findViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the hosting activity does not implement
		// SwitchFragInterface.
		fragInterface = (SwitchFragInterface) getActivity();
		init();
	}

	private void init() {
		// Listeners are attached before the data check, so page switching still works when
		// businessData is null.
		promotionView.setOnClickListener(this);
		servicesView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		// With no data, every view keeps whatever its layout defines.
		if (BusinessInfoActivity.businessData != null) {
			String url = BusinessInfoActivity.businessData.getPhoto();
			ImageLoader.getInstance().displayImage(url, imageView,
					ImageOption.getInstance().getRoundOptions());
			nameView.setText(BusinessInfoActivity.businessData.getName());
			addressView.setText(BusinessInfoActivity.businessData.getAddress());
			// The count is joined with a fixed suffix, so an evaluate value of 12 gives "12条评价".
			commentNumView.setText(BusinessInfoActivity.businessData
					.getEvaluate() + "条评价");
			// The star value is passed as raw progress, so how much of the bar it fills depends on
			// the max and step set in the layout.
			businessRatingBar.setProgress(BusinessInfoActivity.businessData.getStars());
			phoneView.setText(BusinessInfoActivity.businessData.getPhone());
			List<BusinessPromoData> promoDatas = BusinessInfoActivity.businessData
					.getNewpreferential();
			// Only the first promotion is shown. A null or empty list leaves the layout text in
			// place.
			if (promoDatas != null && promoDatas.size() > 0) {
				promotionView.setText(promoDatas.get(0).getTitle());
			}
			List<BusinessServiceData> serviceDatas = BusinessInfoActivity.businessData
					.getBusiness_service();
			if (serviceDatas != null && serviceDatas.size() > 0) {
				servicesView.setText(serviceDatas.get(0).getService_desc());
			}

			// Each part of the featured comment is filled and made visible only when present;
			// otherwise that view's visibility is left untouched.
			BusinessCommentData comment = BusinessInfoActivity.businessData
					.getComment();
			if (comment != null) {
				if (!TextUtils.isEmpty(comment.getNickname())) {
					// Two spaces separate the nickname from the vehicle type on one line.
					nicknameView.setText(comment.getNickname() + "  "
							+ comment.getVehicle_type());
					nicknameView.setVisibility(View.VISIBLE);
				}
				// A star value of zero or less leaves the comment rating bar unchanged.
				if (comment.getStars() > 0) {
					commentRatingBar.setProgress(comment.getStars());
					commentRatingBar.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(comment.getContent())) {
					contentView.setText(comment.getContent());
					contentView.setVisibility(View.VISIBLE);
				}
			}
			// Index i goes to thumbnail view i. Entries past index 4 match no case and are not
			// shown. With fewer than five paths, the remaining views keep their layout content.
			// The array itself must be non-null.
			String[] smallPhotos = BusinessInfoActivity.businessData.getSamall_photos();
			for (int i = 0; i < smallPhotos.length; i++) {
				switch (i) {
				case 0:
					ImageLoader.getInstance().displayImage(smallPhotos[i],
							small_photosView0);
					break;
				case 1:
					ImageLoader.getInstance().displayImage(smallPhotos[i],
							small_photosView1);
					break;
				case 2:
					ImageLoader.getInstance().displayImage(smallPhotos[i],
							small_photosView2);
					break;
				case 3:
					ImageLoader.getInstance().displayImage(smallPhotos[i],
							small_photosView3);
					break;
				case 4:
					ImageLoader.getInstance().displayImage(smallPhotos[i],
							small_photosView4);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The numbers are page indexes passed to the host's switchf. Ids with no case here do
		// nothing.
		switch (v.getId()) {
		case R.id.business_info_promotions:
			fragInterface.switchf(1);
			break;
		case R.id.business_info_comment:
			fragInterface.switchf(2);
			break;
		case R.id.business_info_photo:
			fragInterface.switchf(3);
			break;
		}

	}
}
