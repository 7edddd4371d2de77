package belvaNia.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import belvaNia.RiderPhone;

/** The screens that nothing in the code starts are declared with their layouts and open when started. */
public class ScreensTest extends RiderPhone {
	@Test
	public void unstartedScreensOpen() {
		login();
		Class<?>[] screens = { LocateList.class, OrderReq.class, DlgBaechaState.class, MapInfoSGMobile.class, OrderList.class };
		for (Class<?> cls : screens) {
			Intent i = new Intent(front(), cls).putExtra("title", "배차 알림").putExtra("body", "자동배차 실패");
			front().startActivity(i);
			waitFor(() -> front().getClass() == cls, 10000);
			Activity a = front();
			if (cls == DlgBaechaState.class) assertTrue(texts().toString(), shows("자동배차 실패"));
			if (cls == LocateList.class) assertTrue(texts().toString(), shows(getString(R.string.title_locate_list)));
			a.onBackPressed();
			waitFor(() -> front() != a, 10000);
		}
	}

	private String getString(int id) {
		return app.getString(id);
	}
}
