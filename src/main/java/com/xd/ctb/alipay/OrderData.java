/*
 * Serializable holder of four public string fields for an order, passed in an Intent to
 * AlipayActivity, where they are shown and paid.
 */
package com.xd.ctb.alipay;

import java.io.Serializable;

/**
 * 支付宝订单信息，随 Intent 传给 AlipayActivity
 */
public class OrderData implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 7305928416630372218L;

	/**商品详情*/
	public String body;
	/**商户订单号*/
	public String out_trade_no;
	/**商品名称*/
	public String subject;
	/**总金额（元）*/
	public String total_fee;

}
