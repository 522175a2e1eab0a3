package com.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of the Alipay QR template (generate_qrcode6.txt).
 */
public class GOODS_INFO {

	private String id;
	private String name;
	private String price;
	private String inventory;
	private String sku_title;
	private List<SKU> sku = new ArrayList<SKU>();
	private String expiry_date;
	private String desc;

	public List<SKU> getSku() {
		return sku;
	}
}
