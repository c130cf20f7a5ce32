package com.xd.ctb.net;

/**
 * 我的管家的所有接口
 * 
 */
public interface NetIWantManager {

	/**
	 * 获取商家详细信息
	 */
	public void getBusinessInfo(int business_id);

	/**
	 * 获取商家优惠列表
	 */
	public void getBusinessPromotions(int business_id, int page_index);

	/**
	 * 获取商家优惠详情
	 */
	public void getBusinessPromotionInfo(int discount_id);

	/**
	 * 获取商家评论
	 * 
	 * @param search_type
	 *            0-3
	 */
	public void getBusinessComment(int business_id, int search_type, int page_index);

	/**
	 * 发表评论
	 */
	public void sendBusinessComment(String order_number, int stars, String content);

	/**
	 * 发送广播
	 */
	public void sendBroadcast();

	/**
	 * 查询广播
	 */
	public void queryBroadcast();

	/**
	 * 关闭广播
	 */
	public void closeBroadcast();
}
