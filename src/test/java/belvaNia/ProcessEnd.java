package belvaNia;

import android.app.ActivityManager;

import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The end of the app's process as a phone does it: Base.ProcessKill waits until the process is in
 * the background, then restartPackage ends it. Here the process counts as in the background at
 * once, and restartPackage records the end and stops the killer thread as the process's end would.
 */
@Implements(ActivityManager.class)
public class ProcessEnd extends ShadowActivityManager {
	public static volatile boolean ended;

	@Implementation
	@Override
	protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getApplicationInfo().processName, android.os.Process.myPid(), null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		return Collections.singletonList(p);
	}

	@Implementation
	protected void restartPackage(String packageName) {
		ended = true;
		throw new ThreadDeath();
	}
}
