/*
 * Holds the logged-in merchant's account data and the terminal bound to the current reader as
 * plain fields. Each string starts empty rather than null, and merinfo starts as a new MerInfo, so
 * callers can use them without null checks. Being Serializable, it can be written or passed whole,
 * and merinfo must then be serializable too.
 */
package com.minedex.bbpos.utils;

import com.bean.MerInfo;

import java.io.Serializable;

/**
 * The logged-in merchant: what the login answered, and the terminal bound to the reader in use.
 */
public class User implements Serializable {

	private String userName = "";
	private String password = "";
	private String token = "";
	private String merCode = "";
	/**
	 * termCode, password_init and batchCode are set by CardTrade from the device binding answers.
	 */
	private String termCode = "";
	private String password_init = "";
	private String batchCode = "";
	private MerInfo merinfo = new MerInfo();

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getMerCode() { return merCode; }
	public void setMerCode(String merCode) { this.merCode = merCode; }
	public String getTermCode() { return termCode; }
	public void setTermCode(String termCode) { this.termCode = termCode; }
	public String getPassword_init() { return password_init; }
	public void setPassword_init(String password_init) { this.password_init = password_init; }
	public String getBatchCode() { return batchCode; }
	public void setBatchCode(String batchCode) { this.batchCode = batchCode; }
	public MerInfo getMerinfo() { return merinfo; }
	public void setMerinfo(MerInfo merinfo) { this.merinfo = merinfo; }
}
