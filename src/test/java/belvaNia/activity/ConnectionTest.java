/*
 * Checks how the app handles a lost server link. dropLinks closes the stub server's open
 * connections through reflection while it keeps listening. The first test expects a quiet relogin
 * and refreshed lists. The second stops the server and expects the network-error dialog after ten
 * retries. errorDialog returns that dialog only while it is showing, so waits can poll it.
 */
package belvaNia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;
import belvaNia.RiderRunner;
import belvaNia.manager.AppManager;
import stubserver.StubServer;

public class ConnectionTest extends RiderPhone {
	static final String WORKER = "01023456789";

	private int count(String prefix) {
		int n = 0;
		// Iterates over a copy, so requests the server adds meanwhile do not disturb the loop.
		for (String s : new ArrayList<>(server.received()))
			if (s.startsWith(prefix)) n++;
		return n;
	}

	/** The server closes the rider's link while it keeps listening. */
	private void dropLinks() throws Exception {
		Field f = StubServer.class.getDeclaredField("conns");
		f.setAccessible(true);
		for (Object c : new ArrayList<>((List<?>) f.get(server))) {
			Method m = c.getClass().getDeclaredMethod("close");
			m.setAccessible(true);
			m.invoke(c);
		}
	}

	private AlertDialog errorDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null for any other dialog, a closed one, or none at all.
		return d != null && d.isShowing() && "네트워크 장애".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	/** Job 4: a dropped link is logged in again quietly; a rider at work asks for his lists again. */
	@Test
	public void droppedLinkReconnectsQuietly() throws Exception {
		line1(WORKER);
		login();
		waitReceived("1001");
		// Marks where old traffic ends, so the check below only sees requests sent after the drop.
		int before = server.received().size();
		dropLinks();
		// Two login lines for this phone: the first login and the quiet relogin.
		waitFor(() -> count("23 " + WORKER) == 2, 15000);
		waitFor(() -> {
			List<String> all = new ArrayList<>(server.received());
			List<String> after = all.subList(before, all.size());
			return after.stream().anyMatch(s -> s.startsWith("8 ")) && after.contains("5006") && after.contains("1001");
		}, 10000);
		assertNull(errorDialog());
		assertEquals(0, AppManager.getInstance().m_nReConnectedCnt);
		assertTrue(front() instanceof MainForm);
	}

	/** Ten failed reconnects, then the 네트워크 장애 dialog: 재접속 logs in again, 종료 ends the app. */
	@Test
	public void stoppedServerGetsDialogAfterTenRetries() {
		login();
		server.stop();
		waitFor(() -> errorDialog() != null, 15000);
		AlertDialog first = errorDialog();
		assertEquals(10, AppManager.getInstance().m_nReConnectedCnt);
		assertTrue(shadowOf(first).getMessage().toString().startsWith("서버연결에 실패하였습니다."));
		// The server comes back before the retry button is pressed, so the relogin reaches a live
		// server.
		server = RiderRunner.restart();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitReceived("23 " + PHONE);
		waitReceived("1013");
		assertFalse(first.isShowing());

		server.stop();
		waitFor(() -> errorDialog() != null && errorDialog() != first, 15000);
		errorDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> ended(), 5000);
	}
}
