/*
 * Describes one of the user's vehicles and maps it to an ORMLite table with one row per vehicle,
 * keyed by vehicle_id. Every stored column sets useGetSet, so ORMLite reads and writes values
 * through the matching getter and setter rather than the field, which is why each column has both.
 * The same object can also be serialized to pass it between screens.
 */
package com.xd.ctb.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户的车辆信息，ORMLite 表 CarData
 */
@DatabaseTable(tableName = "CarData")
public class CarData implements Serializable
{

	/**
	 * Fixed so that serialized vehicles still match this class when read back after it changes.
	 */
	private static final long serialVersionUID = 3197446203785512394L;

	/**车辆ID*/
	@DatabaseField(useGetSet = true, id = true)
	private int vehicle_id;

	/**车牌号*/
	@DatabaseField(useGetSet = true)
	private String license_plate;

	/**车型*/
	@DatabaseField(useGetSet = true)
	private String vehicle_model;

	/**车辆类型*/
	@DatabaseField(useGetSet = true)
	private String vehicle_type;

	/**发动机号*/
	@DatabaseField(useGetSet = true)
	private String engine_number;

	/**车架号*/
	@DatabaseField(useGetSet = true)
	private String vehicle_frame_number;

	/**登记证书号*/
	@DatabaseField(useGetSet = true)
	private String vehicle_register_number;

	/**是否默认车辆 0：否 1：是*/
	@DatabaseField(useGetSet = true)
	private int isdefault;

	/**
	 * With id = true, vehicle_id is the primary key, so two objects with the same vehicle_id map
	 * to the same row.
	 */
	public int getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public String getLicense_plate() {
		return license_plate;
	}

	public void setLicense_plate(String license_plate) {
		this.license_plate = license_plate;
	}

	public String getVehicle_model() {
		return vehicle_model;
	}

	public void setVehicle_model(String vehicle_model) {
		this.vehicle_model = vehicle_model;
	}

	public String getVehicle_type() {
		return vehicle_type;
	}

	public void setVehicle_type(String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public String getEngine_number() {
		return engine_number;
	}

	public void setEngine_number(String engine_number) {
		this.engine_number = engine_number;
	}

	public String getVehicle_frame_number() {
		return vehicle_frame_number;
	}

	public void setVehicle_frame_number(String vehicle_frame_number) {
		this.vehicle_frame_number = vehicle_frame_number;
	}

	public String getVehicle_register_number() {
		return vehicle_register_number;
	}

	public void setVehicle_register_number(String vehicle_register_number) {
		this.vehicle_register_number = vehicle_register_number;
	}

	public int getIsdefault() {
		return isdefault;
	}

	/**
	 * Expects 0 or 1 as documented on the field, but nothing here rejects any other value.
	 */
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

}
