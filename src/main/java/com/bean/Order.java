/*
 * Groups an order's type, money, track, card and IC-related values and a merchant reference as
 * mutable String properties, with no logic beyond getting and setting. Unlike MerInfo, it does not
 * implement Serializable and has no toString.
 */
package com.bean;

public class Order {
	/**
	 * type and type_string are set separately, and nothing keeps them in agreement.
	 */
	private String type,type_string;
	private String money;
	private String cpwd;
	private String track2;
	private String cardNO;
	/**
	 * track3 starts as the empty string while every other field starts as null, so getTrack3
	 * returns "" until it is set. Calling setTrack3(null) still stores null.
	 */
	private String track3 = "";
	private String cardNum;
	private String ICSEQ;
	private String ICDAT;
	private String ICVLDT;
	private String merInfo_string;
	private String merchantId;
	
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getMerInfo_string() {
		return merInfo_string;
	}
	public void setMerInfo_string(String merInfo_string) {
		this.merInfo_string = merInfo_string;
	}
	public String getICDAT() {
		return ICDAT;
	}
	/**
	 * The parameter name differs from the field only in letter case, so the plain assignment
	 * writes the field without needing this.
	 */
	public void setICDAT(String iCDAT) {
		ICDAT = iCDAT;
	}
	public String getICSEQ() {
		return ICSEQ;
	}
	public void setICSEQ(String iCSEQ) {
		ICSEQ = iCSEQ;
	}
	public String getICVLDT() {
		return ICVLDT;
	}
	public void setICVLDT(String iCVLDT) {
		ICVLDT = iCVLDT;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getCardNO() {
		return cardNO;
	}
	public void setCardNO(String cardNO) {
		this.cardNO = cardNO;
	}
	public String getTrack2() {
		return track2;
	}
	public void setTrack2(String track2) {
		this.track2 = track2;
	}
	public String getTrack3() {
		return track3;
	}
	public void setTrack3(String track3) {
		this.track3 = track3;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCpwd() {
		return cpwd;
	}
	public void setCpwd(String cpwd) {
		this.cpwd = cpwd;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType_string() {
		return type_string;
	}
	public void setType_string(String type_string) {
		this.type_string = type_string;
	}
	

}
