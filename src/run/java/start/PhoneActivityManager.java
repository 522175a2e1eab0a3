package start;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Debug;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The phone's activity manager also answers the memory of its processes, which Robolectric leaves
 * unanswered (the crash report asks for it), and the services the app is running (the start keeps them).
 */
@Implements(ActivityManager.class)
public class PhoneActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] info = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			info[i] = new Debug.MemoryInfo();
			Debug.getMemoryInfo(info[i]);
		}
		return info;
	}

	@Implementation
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : Start.services.keySet()) {
			if (running.size() == maxNum) break;
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
			info.started = true;
			running.add(info);
		}
		return running;
	}
}
