package com.xd.ctb.net;

import com.xd.ctb.entity.TopicParams;

/**
 * 客户与商家的交流接口
 * 
 */
public interface NetCircleManager {

	/**
	 * 获取所有圈子
	 */
	public void getCircleAll();

	/**
	 * 获取话题的回复
	 */
	public void getReply(int topic_id, int page_index);

	/**
	 * 发表话题或回复
	 */
	public void sendTopicOrReply(TopicParams params);

	/**
	 * 进入圈子
	 */
	public void inCircle(int chat_group_id);

	/**
	 * 关注用户
	 * 
	 * @param opr_type
	 *            1：关注 0：取消关注
	 */
	public void attentionUser(int opr_type, int to_user_id);

	/**
	 * 获取圈子用户信息
	 */
	public void getCircleUserInfo(int user_id);
}
