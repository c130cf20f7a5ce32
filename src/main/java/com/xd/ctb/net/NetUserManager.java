package com.xd.ctb.net;

/**
 * 用户相关的网络接口
 * 
 */
public interface NetUserManager {

	/**
	 * 获取手机验证码
	 */
	public void getPhoneMessage(String phone, int msgType, String message);

	/**
	 * 注册
	 */
	public void register(String name, String pwd, String phone, String validCode);

	/**
	 * 登录
	 */
	public void login(String name, String pwd);

	/**
	 * 找回密码：验证手机与账号
	 */
	public void findPassword(String name, String phone);

	/**
	 * 设置新密码
	 */
	public void addNewPassword(String name, String phone, String validCode, String pwd);

	/**
	 * 获取用户信息
	 */
	public void getUserInfo();

	/**
	 * 获取会员卡详细信息
	 */
	public void getMemberCardInfo(String card);

	/**
	 * 绑定会员卡
	 */
	public void bindMemberCard(String cardId, String cardPwd);

	/**
	 * 修改绑定手机
	 */
	public void updatePhone(String phone, String validCode, String name, String pwd);

	/**
	 * 修改密码
	 * 
	 * @param pwdType
	 *            0：登录密码 1：支付密码
	 */
	public void updatePassword(int pwdType, String oldPwd, String newPwd);

	/**
	 * 设置支付密码
	 */
	public void addPayPassword(String loginPwd, String payPwd);

	/**
	 * 修改邮箱
	 */
	public void updateEmail(String email, String validCode, String pwd);

	/**
	 * 上传照片
	 */
	public void uploadPhoto(String catalog, String bitmapStr, String desc);

	/**
	 * 设置私信
	 */
	public void setUpDirectMessage(int user_id, int business_type, int opr_value);
}
