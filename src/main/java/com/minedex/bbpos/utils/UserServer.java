/*
 * Holds the logged-in user in a static field, where being logged in means that field is non-null.
 * It also persists a few flags and the user name in the private "userinfo" shared preferences.
 * Each save method writes one key and commits; each read method returns false or an empty string
 * when its key is absent.
 */
package com.minedex.bbpos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserServer
{
	public static User user = null;
	public static User getUser()
	{
		return user;
	}

	public static void setUser(User user)
	{
		UserServer.user = user;
	}
	
	public static void exit()
	{
		// Clearing user makes isLogin false, and BusinessUtils.returnHead then throws until
		// setUser stores a user again.
		user = null;
	}


	
	public static boolean isLogin(){
		return user != null;
	}

	public static void saveIsUserLogin(Activity mActivity, boolean b)
	{
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isUser", b);
		// commit writes synchronously before returning, so a read right after sees the new value.
		editor.commit();
	}

	public static void saveCameraSetting(Activity mActivity, boolean b)
	{
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("camera_init_second", b);
		editor.commit();
	}
	
	public static boolean getCameraSetting(Activity mActivity){
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Defaults to false, so this reads false until saveCameraSetting stores true.
		return settings.getBoolean("camera_init_second", false);
	}

	public static boolean readIsUserLogin(Activity mActivity)
	{
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		return settings.getBoolean("isUser", false);
	}

	public static void saveIsUserFirstLogin(Activity mActivity, boolean b)
	{
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isFirst", b);
		editor.commit();
	}

	public static boolean readIsUserFirstLogin(Activity mActivity)
	{
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return settings.getBoolean("isFirst", false);
	}

	public static String getUserName(Activity mActivity)
	{
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		return settings.getString("user_name", "");
	}

	public static void saveUserName(Activity mActivity, String username)
	{
		SharedPreferences settings = mActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString("user_name", username);
		e.commit();
	}
}
