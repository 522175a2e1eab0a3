/*
 * Keeps a six-digit trace counter persisted in TraceNo.txt inside a directory held in a static
 * field. getInstance stores that directory and builds a new instance whose constructor loads the
 * saved number, so it must run before any other method. getTN increments and saves, setTN
 * overwrites and saves, and getCurrentTN only reads. Numbers are zero-padded to six digits when
 * returned or saved, e.g. 42 becomes "000042".
 */
package com.minedex.bbpos.utils;

import com.app.util.Utils_Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TraceNo
{
	private Integer TraceNo = 0;
	private String traceFileSuffix = "/TraceNo.txt";
	private final static String TAG = "TraceNo";
	private static File dir = null;
	private static TraceNo instance = null;

	protected TraceNo()
	{
		init();
	}

	// Always creates a fresh instance that re-reads the trace number file from the given directory.
	public static TraceNo getInstance(File outdir)
	{
		// dir is static, so every existing instance now writes to this directory too.
		dir = outdir;
		instance = new TraceNo();
		return instance;
	}

	private void init()
	{
		File f = new File(dir + traceFileSuffix);
		try
		{
			FileReader fr = new FileReader(f);
			String readOutStr = "";
			BufferedReader bufReader = new BufferedReader(fr);
			String line = "";
			while ((line = bufReader.readLine()) != null)
			{
				readOutStr += line;
			}
			bufReader.close();
			Utils_Log.d(TAG, "tn: " + readOutStr);
			TraceNo = Integer.parseInt(readOutStr);
			// Rollover past 999999 happens only here on load; getTN within one instance can return
			// "1000000".
			if (TraceNo > 999999)
				TraceNo = 0;
			fr.close();
		} catch (FileNotFoundException ex)
		{
			// A missing file is created holding the current value 0, unpadded.
			try
			{
				FileWriter fw = new FileWriter(f, false);
				fw.write(TraceNo.toString());
				fw.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (IOException | NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	public void setTN(String tn)
	{
		// A non-numeric tn throws NumberFormatException before anything is written; "7" is saved
		// as "000007".
		TraceNo = Integer.valueOf(tn);

		String sn = TraceNo.toString();
		int sn_length = sn.length();
		int max_length = 6;
		if (sn_length < max_length)
		{
			String s = "";
			for (int i = 0; i < (max_length - sn_length); i++)
				s += "0";
			sn = s + sn;
		}

		File f = new File(dir + traceFileSuffix);
		try
		{
			FileWriter fw = new FileWriter(f, false);
			fw.write(sn);
			fw.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public String getCurrentTN()
	{
		String sn = TraceNo.toString();
		int sn_length = sn.length();
		int max_length = 6;
		if (sn_length < max_length)
		{
			String s = "";
			for (int i = 0; i < (max_length - sn_length); i++)
				s += "0";
			sn = s + sn;
		}
		return sn;
	}

	public String getTN()
	{
		++TraceNo;

		String sn = TraceNo.toString();
		int sn_length = sn.length();
		int max_length = 6;
		if (sn_length < max_length)
		{
			String s = "";
			for (int i = 0; i < (max_length - sn_length); i++)
				s += "0";
			sn = s + sn;
		}

		File f = new File(dir + traceFileSuffix);
		try
		{
			FileWriter fw = new FileWriter(f, false);
			fw.write(sn);
			fw.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return sn;
	}

}
