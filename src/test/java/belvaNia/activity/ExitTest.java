package belvaNia.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;
import belvaNia.manager.DataManager;

public class ExitTest extends RiderPhone {
	static final String WORKER = "01023456789";

	/** Job 5: Back on a list tab, 종료: the settings are saved and the app ends through Loading. */
	@Test
	public void backOnListTabExits() {
		login();
		screen().onBackPressed();
		pump();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shows("프로그램을 종료하시겠습니까?"));
		// the message is seen between the title and the buttons, all inside the window
		Rect message = new Rect();
		assertTrue(d.findViewById(android.R.id.message).getGlobalVisibleRect(message));
		Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
		int[] at = new int[2];
		ok.getLocationInWindow(at);
		assertTrue(message.bottom <= at[1]);
		assertTrue(at[1] + ok.getHeight() <= d.getWindow().getDecorView().getHeight());
		assertNotEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility()); // not at work
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ended(), 5000);
		assertNull(service(belvaNia.service.BackgroundService.class));
		SharedPreferences p = app.getSharedPreferences(Loading.PREFS_NAME, 0);
		assertFalse(p.getBoolean("key_foreground_service", true));
		assertEquals(6, p.getInt("key_order_color", -1));
		assertFalse(received("5019"));
	}

	private void exitCell() {
		while (!(front() instanceof MainForm)) {
			front().finish();
			pump();
		}
		((MainForm) front()).getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		pump();
		((GridView) screen().findViewById(R.id.gv_menu)).performItemClick(null, 13, 13);
		pump();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		pump();
	}

	/** MainMenu's last cell: 퇴근 후 종료 is refused while an order is in progress, else 5019 goes out and its answer ends the app. */
	@Test
	public void workOffWaitsUntilNoOrderInProgress() {
		line1(WORKER);
		login();
		server.push(WORKER, "assign 5003");
		waitFor(() -> DataManager.getInstance().DataOCount.m_AccCount > 0, 15000);
		exitCell();
		assertEquals("진행중인 오더가 있어 퇴근할 수 없습니다.", lastToast());
		assertFalse(received("5019"));
		assertFalse(ended());

		server.push(WORKER, "cancel 5003");
		waitFor(() -> DataManager.getInstance().DataOCount.m_AccCount == 0, 15000);
		exitCell();
		waitReceived("5019");
		waitFor(() -> ended(), 10000);
	}
}
