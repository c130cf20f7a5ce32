/*
 * Maps a member card, its id and its out_date string, to an ORMLite table named MemberCardData.
 */
package com.xd.ctb.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MemberCardData")
public class MemberCardData implements Serializable
{
	
	private static final long serialVersionUID = 6755941858828110432L;
	
	/**
	 * id = true makes member_card_id the primary key, so two objects with the same id map to one
	 * row. useGetSet makes ORMLite read and write through the getter and setter rather than the
	 * field.
	 */
	@DatabaseField(useGetSet = true, id = true)
	private String member_card_id;
	
	@DatabaseField(useGetSet = true)
	private String out_date;

	public String getMember_card_id() {
		return member_card_id;
	}

	public void setMember_card_id(String member_card_id) {
		this.member_card_id = member_card_id;
	}

	public String getOut_date() {
		return out_date;
	}

	public void setOut_date(String out_date) {
		this.out_date = out_date;
	}

	@Override
	public String toString() {
		return "MemberCardData [member_card_id=" + member_card_id
				+ ", out_date=" + out_date + "]";
	}
	

}
