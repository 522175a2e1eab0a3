package com.bean;

/**
 * The limits and shop name of the Alipay QR template (generate_qrcode6.txt).
 */
public class EXT_INFO {

	private String single_limit;
	private String user_limit;
	private String logo_name;
}
