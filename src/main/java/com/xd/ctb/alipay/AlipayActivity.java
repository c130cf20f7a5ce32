/*
 * Payment screen that shows the OrderData passed in the "orderData" extra. The pay button calls
 * AlipayService.pay with the order number, subject and fee, then shows the outcome. After a
 * successful payment the button is disabled, so this screen cannot pay the same order twice.
 */
package com.xd.ctb.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.AlipayService;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;

/**
 * 支付宝支付
 */
public class AlipayActivity extends BaseActivity {

	@ViewId(id = R.id.alipay_textView_subject)
	private TextView subjectView;
	@ViewId(id = R.id.alipay_textView_order)
	private TextView orderView;
	@ViewId(id = R.id.alipay_textView_fee)
	private TextView feeView;
	@ViewId(id = R.id.alipay_textView_result)
	private TextView resultView;

	private OrderData orderData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		setTitle("支付宝支付");
		// If the extra is missing, orderData is null and the next line throws.
		orderData = (OrderData) getIntent().getSerializableExtra("orderData");
		subjectView.setText(orderData.body + "：" + orderData.subject);
		orderView.setText("订单号：" + orderData.out_trade_no);
		feeView.setText("金额：" + orderData.total_fee + "元");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_button_pay: // 支付
			// The outcome is read from pay's return value on this thread, so the text changes only
			// after the call returns.
			boolean paid = AlipayService.pay(orderData.out_trade_no, orderData.subject, orderData.total_fee);
			resultView.setText(paid ? "支付成功" : "支付未完成");
			if (paid)
				v.setEnabled(false);
			break;
		}
	}
}
