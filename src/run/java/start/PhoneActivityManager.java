package start;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The phone's activity manager also answers the memory of its processes, which Robolectric leaves
 * unanswered (the crash report asks for it).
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
}
