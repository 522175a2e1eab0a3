/*
 * Holds one province of china.json: its name and its cities. getCity returns the list itself, so
 * callers fill it in place.
 */
package com.bean;

import java.util.ArrayList;

/**
 * A province of china.json with its cities.
 */
public class Province {

	private String province;
	private ArrayList<City> city = new ArrayList<City>();

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public ArrayList<City> getCity() {
		return city;
	}
}
