/*
 * Holds one merchant's profile, settlement account, discount settings, balances and withdrawal
 * counters as a flat set of String properties, each read and written through its own getter and
 * setter pair. No method touches more than one field except toString, so fields can be filled in
 * any order and any subset may stay null. Values that look numeric, such as rates, balances and
 * counts, are kept as text, so any arithmetic or comparison must parse them first and handle null
 * or non-numeric input itself. Because the class implements Serializable, an instance can be
 * written out and restored with Java object serialization.
 */
package com.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure. Adding, removing or retyping a field or non-private method changes that value, and
 * bytes written before such a change will not deserialize into the changed class.
 */
public class MerInfo implements Serializable {

    /**
     * 商户 code
     */
    private String merCode=null;

    /**
     * 商户名称
     */
    private String merName=null;

    /**
     * 商户状态
     */
    private String status=null;

    /**
     * 商户安装时间
     */
    private String installDate=null;


    /**
     * 商户类型
     */
    private String merType=null;

    /**
     * 商户区域
     */
    private String area=null;

    /**
     * 父机构 code
     */
    private String parentCode=null;

    /**
     * 商户费率
     */
    private String feeRate=null;

    /**
     * 其他收单机构号
     */
    private String acqCode=null;

    /**
     * 开户银行名
     */
    private String acqBankName=null;

    /**
     * 开户名
     */
    private String acqName=null;

    /**
     * 开户账号
     */
    private String acctCode=null;

    /**
     * 商户联系人
     */
    private String contact=null;

    /**
     * 法人姓名
     */
    private String corpPerson=null;

    /**
     * 电话号码
     */
    private String telePhone=null;

    /**
     * 公司地址
     */
    private String address=null;

    /**
     * 商户类别
     */
    private String mchntTp=null;
    /**
     * 清分归属
     */
    private String mchntGrp=null;

    /**
     * 贴现算法
     */
    private String discAlgoIn=null;
    /**
     * 贴现费率
     */
    private String discRate=null;

    /**
     * 贴现账户
     */
    private String discCd=null;

    /**
     * 机构代码
     */
    private String insCd=null;

    /**
     * 是否待审核
     */
    private String reviewStatus=null;

    /**
     * 商户总资金
     */
    private String totalBalance=null;

    /**
     * 商户可提现资金
     */
    private String availableBalance=null;

    /**
     * 商户历史资金
     */
    private String hisBalance=null;

    /**
     * 商户收款卡号
     */
    private String bankNumber=null;

    /**
     * 商户联系人身份证号码
     */
    private String idNumber=null;

    /**
     * 商户审核状态
     */
    private String verifyStatus=null;

    /**
     * 商户上次提现时间
     */
    private String lastCashWithdraw=null;

    /**
     * 功能开启限制的标志
     */
    private String functionSwitch=null;

    /**
     * 商户本日交易量
     */
    private String todayTransCount=null;

    /**
     * 商户还有多少次可提现的机会
     */
    private String availableWithdrawCount=null;

    /**
     * The accessors are not in field-declaration order: the identity-number, verification,
     * last-withdrawal and function-switch pairs come first, and the rest follow declaration order
     * from merCode onward. Each getter returns the stored reference unchanged, which is null until
     * its setter runs because every field starts as null.
     */
    public String getIdNumber() {
        return idNumber;
    }

    /**
     * Every setter stores its argument as given, with no trimming, format check or validation, so
     * an empty string and null are both accepted and stay distinct.
     */
    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * The last-withdrawal time is kept as text, and its format is whatever the caller supplies,
     * since nothing here parses or checks it.
     */
    public String getLastCashWithdraw() {
        return lastCashWithdraw;
    }

    public void setLastCashWithdraw(String lastCashWithdraw) {
        this.lastCashWithdraw = lastCashWithdraw;
    }

    public String getFunctionSwitch() {
        return functionSwitch;
    }

    /**
     * The switch is a single String, and this class never interprets it, so the meaning of its
     * value is left entirely to callers.
     */
    public void setFunctionSwitch(String functionSwitch) {
        this.functionSwitch = functionSwitch;
    }

    public String getMerCode() {
        return merCode;
    }

    public void setMerCode(String merCode) {
        this.merCode = merCode;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The install date is plain text with no date parsing, so a malformed date is stored exactly
     * as given.
     */
    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getMerType() {
        return merType;
    }

    public void setMerType(String merType) {
        this.merType = merType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    /**
     * The fee rate is stored unparsed, so its unit, such as a percentage or a fraction, is
     * whatever the caller writes, and nothing here reconciles it with discRate.
     */
    public String getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public String getAcqCode() {
        return acqCode;
    }

    public void setAcqCode(String acqCode) {
        this.acqCode = acqCode;
    }

    public String getAcqBankName() {
        return acqBankName;
    }

    public void setAcqBankName(String acqBankName) {
        this.acqBankName = acqBankName;
    }

    public String getAcqName() {
        return acqName;
    }

    public void setAcqName(String acqName) {
        this.acqName = acqName;
    }

    public String getAcctCode() {
        return acctCode;
    }

    public void setAcctCode(String acctCode) {
        this.acctCode = acctCode;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCorpPerson() {
        return corpPerson;
    }

    public void setCorpPerson(String corpPerson) {
        this.corpPerson = corpPerson;
    }

    public String getTelePhone() {
        return telePhone;
    }

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMchntTp() {
        return mchntTp;
    }

    public void setMchntTp(String mchntTp) {
        this.mchntTp = mchntTp;
    }

    public String getMchntGrp() {
        return mchntGrp;
    }

    public void setMchntGrp(String mchntGrp) {
        this.mchntGrp = mchntGrp;
    }

    public String getDiscAlgoIn() {
        return discAlgoIn;
    }

    public void setDiscAlgoIn(String discAlgoIn) {
        this.discAlgoIn = discAlgoIn;
    }

    /**
     * The discount rate is independent of discAlgoIn and feeRate, and setting one never updates
     * the others.
     */
    public String getDiscRate() {
        return discRate;
    }

    public void setDiscRate(String discRate) {
        this.discRate = discRate;
    }

    public String getDiscCd() {
        return discCd;
    }

    public void setDiscCd(String discCd) {
        this.discCd = discCd;
    }

    public String getInsCd() {
        return insCd;
    }

    public void setInsCd(String insCd) {
        this.insCd = insCd;
    }

    /**
     * reviewStatus and verifyStatus are separate fields with separate setters, and nothing here
     * keeps them consistent with each other.
     */
    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     * The total, available and historical balances are three independent strings. Nothing here
     * ensures that availableBalance stays at or below totalBalance, so a caller that changes one
     * balance must update the related ones itself.
     */
    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getHisBalance() {
        return hisBalance;
    }

    public void setHisBalance(String hisBalance) {
        this.hisBalance = hisBalance;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    /**
     * The daily transaction count is text, so incrementing it means parsing, adding and writing it
     * back: for "7", Integer.parseInt gives 7, and setTodayTransCount("8") stores the new value.
     */
    public String getTodayTransCount() {
        return todayTransCount;
    }

    public void setTodayTransCount(String todayTransCount) {
        this.todayTransCount = todayTransCount;
    }

    public String getAvailableWithdrawCount() {
        return availableWithdrawCount;
    }

    /**
     * Decrementing works the same way: getAvailableWithdrawCount() returns "3", which parses to 3,
     * and setAvailableWithdrawCount("2") stores the result. A null or non-numeric value makes
     * Integer.parseInt throw NumberFormatException in the caller.
     */
    public void setAvailableWithdrawCount(String availableWithdrawCount) {
        this.availableWithdrawCount = availableWithdrawCount;
    }

    @Override
    public String toString() {
        // Builds one line that lists all 33 fields in declaration order, each as name='value'.
        // String concatenation renders a null field as null inside the quotes, for example
        // merCode='null', so the output cannot tell a null field from one holding the text "null".
        // The output includes account, card and identity numbers in plain form, so any log or
        // display of it shows those values too. A newly added field must also be added here or it
        // will be missing from the output.
        return "MerInfo{" +
                "merCode='" + merCode + '\'' +
                ", merName='" + merName + '\'' +
                ", status='" + status + '\'' +
                ", installDate='" + installDate + '\'' +
                ", merType='" + merType + '\'' +
                ", area='" + area + '\'' +
                ", parentCode='" + parentCode + '\'' +
                ", feeRate='" + feeRate + '\'' +
                ", acqCode='" + acqCode + '\'' +
                ", acqBankName='" + acqBankName + '\'' +
                ", acqName='" + acqName + '\'' +
                ", acctCode='" + acctCode + '\'' +
                ", contact='" + contact + '\'' +
                ", corpPerson='" + corpPerson + '\'' +
                ", telePhone='" + telePhone + '\'' +
                ", address='" + address + '\'' +
                ", mchntTp='" + mchntTp + '\'' +
                ", mchntGrp='" + mchntGrp + '\'' +
                ", discAlgoIn='" + discAlgoIn + '\'' +
                ", discRate='" + discRate + '\'' +
                ", discCd='" + discCd + '\'' +
                ", insCd='" + insCd + '\'' +
                ", reviewStatus='" + reviewStatus + '\'' +
                ", totalBalance='" + totalBalance + '\'' +
                ", availableBalance='" + availableBalance + '\'' +
                ", hisBalance='" + hisBalance + '\'' +
                ", bankNumber='" + bankNumber + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", verifyStatus='" + verifyStatus + '\'' +
                ", lastCashWithdraw='" + lastCashWithdraw + '\'' +
                ", functionSwitch='" + functionSwitch + '\'' +
                ", todayTransCount='" + todayTransCount + '\'' +
                ", availableWithdrawCount='" + availableWithdrawCount + '\'' +
                '}';
    }
}
