/*
 * Builds a serial number by joining today's date in yyMMdd form with the current trace number from
 * TraceNo.
 */
package com.minedex.bbpos.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialNo
{
	public static String getSN(Context context)
	{
		String trace_no = TraceNo.getInstance(context.getFilesDir()).getCurrentTN();		

		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		String date = sdf.format(new Date());

		return date+trace_no;
	}
}
