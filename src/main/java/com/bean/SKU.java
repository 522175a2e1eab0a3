package com.bean;

/**
 * A variant of the goods in the Alipay QR template (generate_qrcode6.txt).
 */
public class SKU {

	private String sku_id;
	private String sku_name;
	private String sku_price;
	private String sku_inventory;

	public void setSku_price(String sku_price) {
		this.sku_price = sku_price;
	}
}
