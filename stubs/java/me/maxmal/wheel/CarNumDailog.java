/*
 * Stand-in for me.maxmal.wheel.CarNumDailog (sic) of the outside "me.maxmal" library (no registry
 * serves it). A licence-plate entry dialog: it starts from the plate already in the target TextView,
 * offers province abbreviations for the first character and letters/digits after it (at most 7
 * characters), "删除" removes the last one, and "确定" writes the plate into the target and closes.
 */
package me.maxmal.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CarNumDailog extends Dialog implements View.OnClickListener {

	private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
	// 车牌不用 I 和 O
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";
	private static final int MAX = 7;

	private final TextView target;
	private final TextView plateView;
	private final LinearLayout keys;

	public CarNumDailog(Context context, TextView target) {
		super(context);
		this.target = target;
		setTitle("车牌号码");
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		plateView = new TextView(context);
		plateView.setTextSize(22);
		plateView.setText(target.getText().toString().trim());
		root.addView(plateView);
		keys = new LinearLayout(context);
		keys.setOrientation(LinearLayout.VERTICAL);
		root.addView(keys);
		LinearLayout bar = new LinearLayout(context);
		Button delete = new Button(context);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence plate = plateView.getText();
				if (plate.length() > 0)
					plateView.setText(plate.subSequence(0, plate.length() - 1));
				showKeys();
			}
		});
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarNumDailog.this.target.setText(plateView.getText());
				dismiss();
			}
		});
		bar.addView(delete, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		setContentView(root);
		showKeys();
	}

	// 第一位是省份简称，之后是字母和数字
	private void showKeys() {
		keys.removeAllViews();
		String chars = plateView.length() == 0 ? PROVINCES : LETTERS;
		LinearLayout row = null;
		for (int i = 0; i < chars.length(); i++) {
			if (i % 9 == 0) {
				row = new LinearLayout(getContext());
				keys.addView(row);
			}
			Button key = new Button(getContext());
			key.setText(chars.substring(i, i + 1));
			key.setOnClickListener(this);
			row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		if (plateView.length() < MAX)
			plateView.append(((Button) v).getText());
		showKeys();
	}
}
