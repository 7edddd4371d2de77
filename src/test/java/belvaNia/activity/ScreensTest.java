/*
 * Starts five screens directly by intent after login, and checks that each comes to the front and
 * closes on Back. It then drives OrderReq's title countdown with Robolectric's main-looper clock.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import belvaNia.RiderPhone;

/** The screens that nothing in the code starts are declared with their layouts and open when started. */
public class ScreensTest extends RiderPhone {
	@Test
	public void unstartedScreensOpen() {
		login();
		Class<?>[] screens = { LocateList.class, OrderReq.class, DlgBaechaState.class, MapInfoSGMobile.class, OrderList.class };
		for (Class<?> cls : screens) {
			// Every screen gets the same title and body extras, but only DlgBaechaState and
			// LocateList have their text checked.
			Intent i = new Intent(front(), cls).putExtra("title", "배차 알림").putExtra("body", "자동배차 실패");
			front().startActivity(i);
			waitFor(() -> front().getClass() == cls, 10000);
			Activity a = front();
			if (cls == DlgBaechaState.class) assertTrue(texts().toString(), shows("자동배차 실패"));
			if (cls == LocateList.class) assertTrue(texts().toString(), shows(getString(R.string.title_locate_list)));
			a.onBackPressed();
			// Waiting for the front screen to change before the next start keeps each screen's
			// check apart from the last one.
			waitFor(() -> front() != a, 10000);
		}
	}

	@Test
	public void orderRequestCountsDownOnceThroughAPauseAndStopsWithTheScreen() {
		login();
		ActivityController<OrderReq> c = Robolectric.buildActivity(OrderReq.class, new Intent(app, OrderReq.class)).setup();
		assertEquals("오더 요청 [10초]", c.get().getTitle().toString());
		c.pause().resume();
		// After 3.1 s of looper time the title must read 6, which fails if the pause and resume
		// had started a second countdown running alongside the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("오더 요청 [6초]", c.get().getTitle().toString());
		c.pause().stop().destroy(); // a tick is still queued
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Two more seconds of looper time after destroy must send no "9 " request, so the tick
		// left in the queue does nothing once the screen is gone.
		assertFalse(received("9 "));
	}

	private String getString(int id) {
		return app.getString(id);
	}
}
