package belvaNia.activity;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import belvaNia.RiderPhone;

public class LoadingTest extends RiderPhone {
	@Test
	public void startLogsInAndOpensMainForm() {
		launch();
		waitFor(() -> front() instanceof MainForm, 20000);
		assertTrue(received("23 " + PHONE));
		System.out.println("TEXTS " + texts());
	}

	@Test
	public void unknownRiderGetsAlertAndExits() {
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("01099998888");
		launch();
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		System.out.println("TEXTS " + texts());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ended(), 5000);
	}
}
