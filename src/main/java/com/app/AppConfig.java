/*
 * Works out where the app keeps files on this device and creates those folders. init must run once
 * before any path field is read. It fills PACK_NAME first, since every external path is named
 * after it, then sets SAVE_PATH, TEMP_SAVE_PATH and PIC_TEMP_SAVE_PATH in that order. Each goes
 * under external storage when it is mounted and under the app cache dir otherwise.
 */
package com.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AppConfig {

	/**
	 * 包名
	 */
	public static String PACK_NAME;
	/**
	 * 图片临时缓存路径
	 */
	public static String PIC_TEMP_SAVE_PATH = "";
	/**
	 * 临时缓存路径
	 */
	public static String TEMP_SAVE_PATH = "";
	/**
	 * 存储路径
	 */
	public static String SAVE_PATH = "";
	/**
	 * When true, picture temp files go under the cache dir even when external storage is mounted.
	 */
	public static boolean INSIDE_PIC = false;

	/**
	 * 是否发送错误报告
	 */
	public static boolean bSendError = true;
	/**
	 * 配置应用程序参数
	 */
	public static void init(Context context) throws IOException
	{
		PACK_NAME = context.getPackageName();

		boolean sdcardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);   // 判断sd卡是否存在
		if (sdcardExist)
		{
			// SD卡下以包名命名的目录
			File sdCardpath = Environment.getExternalStorageDirectory();
			File dbPath = new File(sdCardpath, PACK_NAME);
			String str_dir = dbPath.getPath();
			File dir = new File(str_dir, "");
			if (!dir.exists())
				dir.mkdirs();

			SAVE_PATH = dir.getAbsolutePath();
		}
		else
		{
			File dir = new File(context.getCacheDir(), "");
			if (!dir.exists())
				dir.mkdirs();
			SAVE_PATH = dir.getAbsolutePath();

		}

		if (sdcardExist)
		{
			File sdCardpath = Environment.getExternalStorageDirectory();
			File dbPath = new File(sdCardpath, PACK_NAME);
			String str_dir = dbPath.getPath();
			// For package com.app on a mounted card this gives <external>/com.app/tmp, next to
			// SAVE_PATH.
			File dir = new File(str_dir, "tmp");
			if (!dir.exists())
				dir.mkdirs();

			TEMP_SAVE_PATH = dir.getAbsolutePath();
		}
		else
		{
			File dir = new File(context.getCacheDir(), "tmp");
			if (!dir.exists())
				dir.mkdirs();
			TEMP_SAVE_PATH = dir.getAbsolutePath();

		}

		if (sdcardExist)
		{
			File sdCardpath = Environment.getExternalStorageDirectory();
			File dbPath = new File(sdCardpath, PACK_NAME);
			String str_dir = dbPath.getPath();
			if (INSIDE_PIC)
			{
				str_dir = context.getCacheDir().getPath();
			}
			// The path is two levels deep, so mkdirs also creates tmp when it is missing.
			File dir = new File(str_dir, "tmp/pic");
			if (!dir.exists())
				dir.mkdirs();
			PIC_TEMP_SAVE_PATH = dir.getAbsolutePath();
		}
		else
		{
			File dir = new File(context.getCacheDir(), "tmp/pic");
			if (!dir.exists())
				dir.mkdirs();
			PIC_TEMP_SAVE_PATH = dir.getAbsolutePath();
		}
	}
}
