package com.alipay;

/**
 * Stand-in for the Alipay payment service (支付宝支付服务的替身).
 * There is no real payment channel here: every order is answered as unpaid.
 * Only a test's own call to setPaid(true) makes it answer paid; the app never calls setPaid.
 */
public class AlipayService {

	private static boolean paid = false;

	/** 只供测试调用 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * 支付一笔订单
	 * @return 是否已支付
	 */
	public static boolean pay(String out_trade_no, String subject, String total_fee) {
		return paid;
	}
}
