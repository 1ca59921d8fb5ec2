/*
 * Holds a user's shipping address, with numeric region codes for country, province, city and
 * district beside their display names, plus contact details and the address_id key.
 */
package com.valbeno.api.app.model;

import com.valbeno.api.BaseModel;

public class Address extends BaseModel {

	public int user_id;
	public String email;
	public String consignee;
	public String address;
	public String mobile;
	public String zipcode;
	public int address_id;
	public int country;
	public String best_time;
	public String sign_building;
	public String address_name;
	public String country_name;
	public String province_name;
	public String city_name;
	public String district_name;
	public int province;
	public int city;
	public int district;
}
