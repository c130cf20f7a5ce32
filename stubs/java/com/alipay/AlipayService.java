package com.alipay;

/**
 * Stand-in for the Alipay payment service (支付宝支付服务的替身).
 * There is no real payment channel here: every order is answered as unpaid.
 */
public class AlipayService {

	/**
	 * 支付一笔订单
	 * @return 是否已支付
	 */
	public static boolean pay(String out_trade_no, String subject, String total_fee) {
		return false;
	}
}
