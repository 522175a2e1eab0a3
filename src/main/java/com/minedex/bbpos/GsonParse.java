/*
 * Turns a JSON string into an object of the given class with a default Gson, returned untyped for
 * the caller to cast.
 */
package com.minedex.bbpos;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson解析
 */
public class GsonParse {

	private static String TAG = GsonParse.class.getSimpleName();

	public static Object parse(String content, Class cls) {
		GsonBuilder gsBuilder = new GsonBuilder();
		Gson gson = gsBuilder.create();
		return gson.fromJson(content, cls);
	}

}
