package com.melriro.new_tv;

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
 * Robolectric only records the tabs of a TabHost and cannot launch an activity inside another.
 * These shadows let the framework's own TabHost, TabSpec and TabActivity run, and start each
 * tab's activity with Robolectric, resuming the shown tab and pausing the one it replaces.
 */
public class RealTabs {

	/**
	 * These shadows have no implementations, so the framework's own code runs instead of
	 * Robolectric's recording shadow.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * Extends Group, so TabActivity gets the same ActivityGroup handling.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Local {
		/**
		 * One controller per tab id, so returning to a tab resumes the same activity instead of
		 * building a new one.
		 */
		private final Map<String, ActivityController<? extends Activity>> started =
				new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null) {
				// Created, started and post-created but not resumed; resuming happens below, only
				// for the tab being shown.
				controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create().start().postCreate(null);
				started.put(id, controller);
			}
			// The previous tab is paused first, so at most one tab activity is resumed at a time.
			if (controller != current) {
				if (current != null) current.pause();
				controller.resume();
				current = controller;
			}
			// The tab content is this activity's window, as the framework's manager expects.
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until a tab has been started.
			return current == null ? null : current.get();
		}
	}
}
