/*
 * Holds the signed-in user's profile together with lists of vehicles and member cards. The profile
 * covers contact details, nickname, avatar, membership, counters, balance and a pay-password flag.
 * The scalar fields map to an ORMLite table with one row per user_id, and useGetSet means they are
 * read and written through their getters and setters. The two lists have no DatabaseField and no
 * setters. They exist only on objects filled by deserialization and are absent from any object
 * read back from the table.
 */
package com.xd.ctb.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息，登录和获取用户信息时返回，ORMLite 表 UserData
 */
@DatabaseTable(tableName = "UserData")
public class UserData implements Serializable
{

	/**
	 * Fixed so that user objects serialized earlier still deserialize against this class.
	 */
	private static final long serialVersionUID = -5210713418937360215L;

	/**用户ID*/
	@DatabaseField(useGetSet = true, id = true)
	private int user_id;

	/**绑定手机*/
	@DatabaseField(useGetSet = true)
	private String phone;

	/**昵称*/
	@DatabaseField(useGetSet = true)
	private String nickname;

	/**头像地址*/
	@DatabaseField(useGetSet = true)
	private String head_photo;

	/**会员名称*/
	@DatabaseField(useGetSet = true)
	private String member_level;

	/**积分*/
	@DatabaseField(useGetSet = true)
	private String score;

	/**离线消息数*/
	@DatabaseField(useGetSet = true)
	private String offline_msg_count;

	/**粉丝数*/
	@DatabaseField(useGetSet = true)
	private String my_fans;

	/**关注数*/
	@DatabaseField(useGetSet = true)
	private String my_attentions;

	/**邦币*/
	@DatabaseField(useGetSet = true)
	private String money;

	/**是否设置了支付密码 0：没有 1：有*/
	@DatabaseField(useGetSet = true)
	private int have_pay_password;

	/**邮箱*/
	@DatabaseField(useGetSet = true)
	private String email;

	/**累计会员天数*/
	@DatabaseField(useGetSet = true)
	private String member_date;

	/**会员到期时间*/
	@DatabaseField(useGetSet = true)
	private String out_member_date;

	/**
	 * 车辆列表，不入库（CarData 有自己的表）
	 */
	private ArrayList<CarData> vehicle_info;

	/**
	 * 会员卡列表，不入库（MemberCardData 有自己的表）
	 */
	private List<MemberCardData> member_card;

	/**
	 * user_id is the primary key, so objects with the same id map to one row.
	 */
	public int getUser_id() {
		return user_id;
	}

	/**
	 * Setters like this one are required because useGetSet makes ORMLite call them when it builds
	 * an object from a row.
	 */
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	public String getMember_level() {
		return member_level;
	}

	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getOffline_msg_count() {
		return offline_msg_count;
	}

	public void setOffline_msg_count(String offline_msg_count) {
		this.offline_msg_count = offline_msg_count;
	}

	public String getMy_fans() {
		return my_fans;
	}

	public void setMy_fans(String my_fans) {
		this.my_fans = my_fans;
	}

	public String getMy_attentions() {
		return my_attentions;
	}

	public void setMy_attentions(String my_attentions) {
		this.my_attentions = my_attentions;
	}

	/**
	 * Balance, score and the counters are all strings, so any arithmetic on them needs parsing
	 * first.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * Holds 0 or 1 as documented on the field, so callers compare it with those numbers rather
	 * than a boolean.
	 */
	public int getHave_pay_password() {
		return have_pay_password;
	}

	public void setHave_pay_password(int have_pay_password) {
		this.have_pay_password = have_pay_password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMember_date() {
		return member_date;
	}

	public void setMember_date(String member_date) {
		this.member_date = member_date;
	}

	public String getOut_member_date() {
		return out_member_date;
	}

	public void setOut_member_date(String out_member_date) {
		this.out_member_date = out_member_date;
	}

	/**
	 * Returns the internal list itself. It is null when the source data had no vehicle list, which
	 * includes every object loaded from the table.
	 */
	public ArrayList<CarData> getVehicle_info() {
		return vehicle_info;
	}

	public List<MemberCardData> getMember_card() {
		return member_card;
	}

	@Override
	public String toString() {
		// Concatenates every field, including phone and email. Lists are printed through their own
		// toString, and null fields are printed as "null".
		return "UserData [user_id=" + user_id + ", phone=" + phone
				+ ", nickname=" + nickname + ", head_photo=" + head_photo
				+ ", member_level=" + member_level + ", score=" + score
				+ ", offline_msg_count=" + offline_msg_count + ", my_fans="
				+ my_fans + ", my_attentions=" + my_attentions + ", money="
				+ money + ", have_pay_password=" + have_pay_password
				+ ", email=" + email + ", member_date=" + member_date
				+ ", out_member_date=" + out_member_date + ", vehicle_info="
				+ vehicle_info + ", member_card=" + member_card + "]";
	}

}
