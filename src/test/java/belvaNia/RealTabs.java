package belvaNia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows replace TabActivity, ActivityGroup, TabHost and its TabSpec with
 * detached fakes (no TabWidget, no child screens), and its ActivityThread cannot start a tab's
 * screen. MainForm needs the real tabs, so the first four shadows add nothing and let the real
 * code run, and the LocalActivityManager runs each tab's screen through Robolectric as a phone
 * would: created once, resumed while its tab is current, paused with its parent.
 */
public class RealTabs {
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabScreens {
		private final Map<String, ActivityController<? extends Activity>> screens = new HashMap<>();
		private final java.util.Set<String> started = new java.util.HashSet<>();
		private String current;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = screens.get(id);
			if (id.equals(current)) return c.get().getWindow();
			if (current != null && resumed) screens.get(current).pause();
			if (c == null) {
				try {
					c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				screens.put(id, c);
				c.create();
			}
			current = id;
			if (resumed) resume();
			return c.get().getWindow();
		}

		private void resume() {
			ActivityController<? extends Activity> c = screens.get(current);
			if (started.add(current)) c.start().postCreate(null);
			c.resume();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : screens.get(current).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = screens.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (!resumed && current != null) resume();
			resumed = true;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (resumed && current != null) screens.get(current).pause();
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (Map.Entry<String, ActivityController<? extends Activity>> e : screens.entrySet()) {
				if (started.contains(e.getKey())) e.getValue().stop();
				e.getValue().destroy();
			}
			screens.clear();
			started.clear();
			current = null;
		}
	}
}
