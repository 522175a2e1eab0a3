/*
 * Holds app-wide values as public static fields (device, location, keys, order and receipt data),
 * each shared by every caller. It also offers stateless helpers: one builds a signed XML request
 * header from the logged-in user, one posts a string over a URLConnection, one pulls a tag's text
 * from XML, several map status codes to Chinese labels, and several convert money between fen and
 * yuan strings. change_money_and_show chains change_money into money_show_formart.
 */
package com.minedex.bbpos.utils;

import com.bean.Order;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

/**
 * 跟业务相关的工具类
 */
public class BusinessUtils
{
	// 列表页面分页的页码
	public static final int LIST_VIEW_PAGE_NO = 1;

	// 列表页面分页的数据大小
	public static final int LIST_VIEW_PAGE_SIZE = 20;

	// 状态码 - 刷新
	public static final int LIST_VIEW_FRESH = 1;

	// 状态码 - 加载更多
	public static final int LIST_VIEW_LOAD_MORE = 2;

	// ***** 本地广播 ***** //
	// 检测设备成功, 重新绑定设备刷新相应的页面
	public static final String MESSAGE_CHECK_DEVICE_COMPLETE = "MESSAGE_CHECK_DEVICE_COMPLETE";
	// 接收耳机状态的专播
	public static final String MESSAGE_HEADSET_STATUS = "MESSAGE_HEADSET_STATUS";

	// 服务器判断
	public static boolean DEBUG = false;// false：正式的，true：测试的
	/**
	 * Computed once when the class loads, so assigning DEBUG afterwards leaves RELEASE at its
	 * initial value.
	 */
	public static boolean RELEASE = !DEBUG;

	public static boolean TIPS_BIND_DEVICE = false;// 第一次绑定设备，判断是否有提示

	public static String BLUE_TOOTH_ADDRESS = "";// 蓝牙地址
	public static String BLUE_TOOTH_NAME = "";// 蓝牙名字
	public static String TY_BLUE_TOOTH_ADDRESS = "";// TY 蓝牙地址
	// 机构号
	public static String insCd = "";

	// 位置信息
	public static String longitude = "";
	public static String latitude = "";
	public static String detailAddress = "";
	public static String city = "";

	// 登录设备对应的密钥
	public static String DRND = "11111111";
	public static String SRND = "";
	public static String TDK = "";
	public static String TPK = "";
	// 是否可以提现
	public static String canWithdraw = "";

	// 图片类型
	public static String imageType = "";

	public static String termInfo_initPwd = "";

	public static String server_time = "";
	public static String termModel = "";// 设备型号
	public static String bind_key = "";// 绑定密钥
	public static String id_device = "";// 设备标识

	public static Boolean DeviceHere = false;//设备是否在附近

	// 订单展示
	public static Order order = new Order();
	/**
	 * Two operation codes, "0" and "1"; type_operator starts empty and matches neither until
	 * something assigns it.
	 */
	public static String TYPE_BALANCE = "0";
	public static String TYPE_PAY = "1";
	public static String type_operator = "";

	/**
	 * 打印小票用的
	 */
	public static String pay_card_no = "";

	/**
	 * Receipt fields start empty and hold whatever the last writer stored; nothing in this class
	 * clears them.
	 */
	public static String pay_money = "";
	public static String pay_trace_no = "";
	public static String pay_sn_no = "";
	public static String pay_term_id = "";// 终端编号
	public static String pay_time = ""; // 时间
	public static String pay_voucher_no = ""; // 批次号+凭证号
	public static String pay_reference_no = "";
	public static String pay_note = ""; // 备注-备用

	public static String pay_batch_no = ""; // 批次号

	// 注册即同意-消费服务协议
	public static String APP_Service_agreement = "";
	// 注册即同意 - 刷卡服务协议
	public static String APP_Service_swipe_note = "";
	// 注册即同意 - 提现服务协议
	public static String APP_Service_withdraw_note = "";
	// masterkey
	public static String masterKey = "";
	// masterkey
	public static String masterKey_bluetooth = "";

	public static String MAIN_KEY = "";
	public static String TRANS_KEY = "";
	public static String TDK_KEY = "";

	/**
	 * Builds the XML HEAD block: service becomes SERVCODE, sn becomes MSGID, the merchant and
	 * terminal codes come from UserServer.getUser(), and SIGNMSG carries the digest of body. Needs
	 * a logged-in user, because with UserServer.user null the getMerCode call throws
	 * NullPointerException. Values are concatenated without escaping.
	 */
	public static String returnHead(String body, String service, String sn)
	{
		String caculate = BbposEncodeUtil.getHexMd5Str(body);// 计算MD5值

		String value = ""
				+ "<HEAD><SERVER>MSV1.0</SERVER><APPTYPE>DH100</APPTYPE><APPVER>APP100</APPVER><SERVCODE>"
				+ service + "</SERVCODE><MSGID>" + sn + "</MSGID><MERCODE>"
				+ UserServer.getUser().getMerCode() + "</MERCODE><DEVID>"
				+ UserServer.getUser().getTermCode()
				+ "</DEVID><SIGNMSG>" + caculate + "</SIGNMSG></HEAD>";
		return value;
	}

	/**
	 * Sends params as the request body in charset and returns the whole reply decoded with the
	 * same charset. Any IOException, including a malformed URL or an unknown charset name, is
	 * logged and becomes an empty string, so that result looks the same as an empty reply.
	 */
	public static String doPost(String urlStr, String params, String charset)
	{
		OutputStreamWriter output = null;
		BufferedReader input = null;
		System.out.println("urlStr:" + urlStr);
		try
		{
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			output = new OutputStreamWriter(conn.getOutputStream(), charset);
			output.write(params);
			// Closing the writer before getInputStream ends the request body so the reply can be
			// read.
			output.flush();
			output.close();
			String result = "";
			input = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), charset));
			for (String line; (line = input.readLine()) != null;)
			{
				// Lines are joined with no separator, so reply lines "ab" and "cd" yield "abcd".
				result = result + line;
			}
			System.out.println(result);
			return result;
		} catch (IOException e)
		{
			System.err.println("doPost:url{" + urlStr + "}  "
					+ e.toString());
		} finally
		{
			try
			{
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Returns the text between the first opening tag and the first closing tag, or an empty string
	 * if either is absent. Only the exact form <tag> matches, so a tag with attributes is not
	 * found. Example: content "<A>12</A>", tag "A": start 0, header length 3, end 5, substring(3,
	 * 5) gives "12".
	 */
	public static String getXMLTagValue(String content, String tag)
	{
		String tag_header = "<" + tag + ">";
		String tag_ender = "</" + tag + ">";
		int start = content.indexOf(tag_header);
		int end = content.indexOf(tag_ender);
		return start != -1 && end != -1 ? content.substring(start
				+ tag_header.length(), end) : "";
	}

	/**
	 * 交易类型
	 */
	public static String returnChangeConsume(String value)
	{
		String result = "";

		// Unknown codes give an empty string; a null value throws NullPointerException from
		// equals.
		if (value.equals("0001"))
		{
			result = "便民缴费";
		} else if (value.equals("0002"))
		{
			result = "超市消费";
		} else if (value.equals("0003"))
		{
			result = "商品批发";
		} else if (value.equals("0004"))
		{
			result = "实时到账";
		}
		return result;
	}

	public static String returnStatus(int value)
	{
		String result = "";

		// Codes 0 through 4 share one label; any code outside 0..6 returns an empty string.
		if (value >= 0 && value <= 4)
		{
			result = "未提现";
		} else if (value == 5)
		{
			result = "已提现";
		} else if (value == 6)
		{
			result = "提现审批";
		}
		return result;
	}

	public static String returnVerifyStatus(int value)
	{
		String result = "";

		if (value == 1)
		{
			result = "未认证";
		} else if (value == 2)
		{
			result = "待审核";
		} else if (value == 3)
		{
			result = "认证失败";
		} else if (value == 4)
		{
			result = "已认证";
		}
		return result;
	}
	
	public static String returnReviewStatus(int value)
	{
		String result = "";

		// Uses codes 60 to 64, unlike returnVerifyStatus, which uses 1 to 4; other codes return an
		// empty string.
		if (value == 60)
		{
			result = "未认证";
		} else if (value == 61)
		{
			result = "照片未传完";
		} else if (value == 62)
		{
			result = "待审核";
		} else if (value == 63)
		{
			result = "认证失败";
		} else if (value == 64)
		{
			result = "认证成功";
		}
		return result;
	}

	public static String returnWithDrawStatus(String status)
	{
		String result = "";

		if (status.equals("0"))
		{
			result = "待审核";
		} else if (status.equals("1"))
		{
			result = "审核通过";
		} else if (status.equals("2"))
		{
			result = "审核失败";
		} else if (status.equals("3"))
		{
			result = "照片未传完";
		}
		return result;
	}

	/**
	 * value 为 分
	 */
	public static String fen_2_yuan(String value)
	{
		// Divides by 100 as a double and keeps Double's own text form, so "1234" gives "12.34" but
		// "100" gives "1.0". Non-numeric input throws NumberFormatException.
		Double i = Double.valueOf(value);
		double result = i / 100.0;
		return result + "";
	}
	
	/**
	 * value 为 元
	 */
	public static String yuan_2_fen(String value)
	{
		float money = Float.valueOf(value);
		// Scales by 100 in float and rounds to the nearest int so small float error is absorbed,
		// e.g. "12.34" gives "1234".
		int money_i = Math.round(100.0F * money);
		return money_i + "";
	}

	public static String balance_change(String value)
	{
		// Takes the amount from characters 8 to 19, so value needs at least 20 characters or
		// substring throws; "000000012345" there gives "123.45元".
		String balance = value.substring(8, 20);

		Double i = Double.valueOf(balance);
		double result = i / 100.0;
		return result + "元";
	}

	public static String change_money(String value)
	{
		Double i = Double.valueOf(value);
		double result = i / 100.0;
		return result + "";
	}

	public static String money_show_formart(String money)
	{
		float f = Float.valueOf(money);
		DecimalFormat myformat = new DecimalFormat();
		// The 0.00 pattern prints exactly two decimals: "12.3" becomes "￥12.30".
		myformat.applyPattern("0.00");
		String str_fomart = myformat.format(f);
		str_fomart = "￥" + str_fomart;
		return str_fomart;
	}

	/**
	 * 分转元 分字符串解析 输出元
	 */
	public static String change_money_and_show(String value)
	{
		// Example: "1234" fen becomes "12.34", then "￥12.34", then "￥12.34元", so the result
		// carries both ￥ and 元.
		return money_show_formart(change_money(value)) + "元";
	}

	// 自动递增
	public static int Acc(String str)
	{
		// Non-integer text throws NumberFormatException; at Integer.MAX_VALUE the addition wraps
		// to Integer.MIN_VALUE.
		return Integer.valueOf(str) + 1;
	}

	// 自动递减
	public static int Dec(String str)
	{
		return Integer.valueOf(str) - 1;
	}
}
