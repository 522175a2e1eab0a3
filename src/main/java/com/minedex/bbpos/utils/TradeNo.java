/*
 * Builds a trade number from the current local date and time as yyyyMMddHHmmss, then the mac
 * argument, then the epoch time in milliseconds, and logs it.
 */
package com.minedex.bbpos.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TradeNo
{
	public static String getTN(String mac)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");
		String date = sdf.format(new Date());
		String time = sdf_time.format(new Date());

		// 商户流水号
		String sn = mac + System.currentTimeMillis();

		String appenddata = date + time + sn;

		System.out.println("appenddata: " + appenddata);
		return appenddata;
	}
}
