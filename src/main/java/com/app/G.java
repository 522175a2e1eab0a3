package com.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Global settings handed over by the Application at start-up (for example "DEBUG").
 */
public class G {

	public static Context context;
	public static Map<String, Object> params = new HashMap<String, Object>();

	public static void init(Context context, Map<String, Object> params) {
		G.context = context.getApplicationContext();
		G.params = params;
	}
}
