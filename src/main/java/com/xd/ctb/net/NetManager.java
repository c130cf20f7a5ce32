package com.xd.ctb.net;

import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.entity.BusinessServiceData;
import com.xd.ctb.entity.MessageGroupParams;
import com.xd.ctb.entity.OrderDetailData;

/**
 * 网络的所有接口
 * 
 */
public interface NetManager {

	/**
	 * 获取公告信息
	 * 
	 * @param page_index
	 *            页码
	 * @param showLoading
	 *            是否显示加载框
	 */
	public void getNews(int page_index, boolean showLoading);

	/**
	 * 搜索
	 * 
	 * @param search_type
	 *            0：商家 1：地址 2：服务
	 * @param search_key
	 *            关键字
	 * @param page_index
	 *            页码
	 */
	public void search(int search_type, String search_key, int page_index);

	/**
	 * 意见反馈
	 */
	public void feedback(String title, String content);

	/**
	 * 精品应用推荐
	 */
	public void choiceApply(int page_index);

	/**
	 * 生成订单
	 */
	public void generateOrder(int order_type, BusinessData businessData, BusinessServiceData businessServiceData,
			OrderDetailData orderDetailData);

	/**
	 * 获取私聊消息
	 */
	public void getChatMessage(int to_user_id, int chat_id);

	/**
	 * 获取群聊消息
	 */
	public void getChatGroupMessage(int session_id, int chat_id);

	/**
	 * 发送群聊消息
	 */
	public void sendChatGroupMessage(MessageGroupParams params);
}
