package com.bean;

import java.util.ArrayList;

/**
 * A city of china.json with its districts.
 */
public class City {

	private String city;
	private ArrayList<District> district = new ArrayList<District>();

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public ArrayList<District> getDistrict() {
		return district;
	}
}
