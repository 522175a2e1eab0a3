package com.bean;

/**
 * A district of china.json.
 */
public class District {

	private String district;

	public void setDistrict(String district) {
		this.district = district;
	}
}
