package com.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of open screens: each base activity adds itself when created and leaves when
 * destroyed.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** The screen created last, or null when none is open. */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void finishAllActivity() {
		for (Activity activity : new Stack<Activity>() {{ addAll(activityStack); }}) {
			activity.finish();
		}
		activityStack.clear();
	}
}
