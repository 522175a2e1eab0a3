/*
 * Holds the server addresses and endpoint names that the app's network code reads. The host fields
 * are mutable statics, so a caller can repoint them at run time, and the two left empty have no
 * address until something assigns one. Paths in SERVER_PAY_API are relative and are appended to
 * SERVER_PAY_HOST, as the crash reporter does for log_post. The names in SERVER_MERCHANT_API carry
 * no host or path of their own.
 */
package com.app;

import java.io.Serializable;

/**
 * The class has only static members, so no instance is ever needed, and there are no instance
 * fields for Serializable to write.
 */
public class ApiConfig implements Serializable{
	
	/**
	 * 商户服务器接口 
	 */
	public static 	String SERVER_MERCHANT_HOST = "";
	/**
	 * 银联服务器接口 
	 */
	public static 	String SERVER_UNION_PAY_HOST = "";
	/**
	 * 缴费服务器接口 
	 */
	public static 	String SERVER_PAY_HOST = "http://203.0.113.10:11088/";
	/**
	 * 缴费短信接口 
	 */
	public static 	String SERVER_SMS_HOST = "http://203.0.113.11:8081/smshost/smsManager!sendSmsInfo.action";
	/**
	 * BAT接口 
	 */
	public static 	String SERVER_BAT_HOST = "http://203.0.113.12:8081/bytpay/batapi/mainEntrance";
	
	
	/**
	 * This is an inner, non-static class, but its members are compile-time constants, so code
	 * reads them as ApiConfig.SERVER_PAY_API.log_post with no enclosing instance.
	 */
	public class SERVER_PAY_API
	{
		/**
		 * None of these paths starts with a slash because SERVER_PAY_HOST ends with one, so
		 * joining host and path gives exactly one separator.
		 */
		public static final String alipay = "alipay/alipayapi.php";
		public static final String alipay_direct = "direct_pay/alipayapi.php";
		public static final String sendsms = "common/sendsms.php/sendsms.php";
		public static final String log_post = "php_bbpos/api.php/fuc/log";
		public static final String umeng_message_regist = "php_bbpos/api.php/fuc/umeng_regist";
	}
	/**
	 * These are plain action names with no path, unlike SERVER_PAY_API, and nothing here joins
	 * them to SERVER_MERCHANT_HOST.
	 */
	public class SERVER_MERCHANT_API implements Serializable {
		/**验证是否注册*/
		public static final String checkIsRegistered= "checkIsRegistered"; 
		/**注册*/
		public static final String regist= "regist"; 
		/**登录*/
		public static final String login= "login"; 
		/**修改密码*/
		public static final String changePassword= "changePassword"; 
		/**查询银行支行*/
		public static final String queryBankBranch= "queryBankBranch"; 
		/**修改商户信息*/
		public static final String editMerchant= "editMerchant"; 
		/**查看商户信息*/
		public static final String viewMerchant= "viewMerchant"; 
		/**查看电子签名图片*/
		public static final String viewElecPic= "viewElecPic"; 
		/**上传图片*/
		public static final String uploadImage= "uploadImage"; 
		/**提现*/
		public static final String cashWithdraw= "cashWithdraw"; 
		/**确认提现*/
		public static final String confirmWithdraw= "confirmWithdraw"; 
		/**提现列表*/
		public static final String listWithdraws= "listWithdraws"; 
		/**查看提现*/
		public static final String viewWithdraw= "viewWithdraw"; 
		/**交易列表*/
		public static final String listTranslogs= "listTranslogs"; 
		/**查看交易*/
		public static final String viewTranslog= "viewTranslog"; 
		/**交易查询*/
		public static final String merchantsTxnLog= "merchantsTxnLog"; 
		/**公告列表*/
		public static final String listAnnouncement= "listAnnouncement"; 
		/**普通交易获取交易号*/
		public static final String generateTransNum= "generateTransNum"; 
		/**专业版提交交易 */
		public static final String specialSaveConsumeType= "specialSaveConsumeType"; 
		/**获取支付提示语*/
		public static final String getConsumeTip= "getConsumeTip"; 
		/**查看营销通道的关联门店*/
		public static final String listChannelMerchants= "listChannelMerchants"; 
		/**查看当前设备绑定的商户信息*/
		public static final String viewDeviceBoundStatus= "viewDeviceBoundStatus"; 
		/**绑定设备到商户*/
		public static final String deviceBindToMerchant= "deviceBindToMerchant"; 
		/**获取设备密钥*/
		public static final String getDeviceKey= "getDeviceKey"; 
		/**设备列表*/
		public static final String listDevices= "listDevices"; 
		/**上传图片*/
		public static final String uploadImageForPos= "uploadImageForPos"; 
		/**检查是否能交易*/
		public static final String checkTradeControl= "checkTradeControl"; 
		/**APP版本更新*/
		public static final String checkAppVersion= "checkAppVersion"; 
		
		
		
	}


	
	

}
