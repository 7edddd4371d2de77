/*
 * Tests the area picker CabaLocate, reached from the location button on the first tab. gu picks a
 * district in the spinner and waits for its request and list. area taps a list row, and add also
 * confirms that row's dialog. One test fills the four slots and checks the order tab's label and
 * saved preference. The other switches back to GPS.
 */
package belvaNia.activity;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import belvaNia.RiderPhone;

/** Job 12: the area choice (CabaLocate) from the order tab's location button. */
public class CabaLocateTest extends RiderPhone {
	@Test
	public void areasGoIntoFourSlotsAndNameTheOrderTab() {
		openCabaLocate();
		tap(R.id.btn_caba_ok);
		assertEquals("도착지를 [선택]해 주세요!", lastToast());
		assertTrue(front() instanceof CabaLocate);
		gu(1);
		assertTrue(front().getTitle().toString().endsWith("[도착지 : 3건]"));
		for (int i = 0; i < 3; i++) add(i);
		gu(2);
		add(0);
		area(1);
		assertEquals("더이상 [추가] 하실수 없습니다!", lastToast());
		String[] slots = new String[4];
		int[] ids = { R.id.et_caba_name1, R.id.et_caba_name2, R.id.et_caba_name3, R.id.et_caba_name4 };
		for (int i = 0; i < 4; i++) slots[i] = ((TextView) front().findViewById(ids[i])).getText().toString();
		assertArrayEquals(new String[] { "진주역", "고속버스터미널", "시외버스터미널", "사천공항" }, slots);
		tap(R.id.btn_caba_ok);
		waitFor(() -> front() instanceof MainForm && screen() instanceof OrderListNew, 10000);
		assertEquals("[진주역,고속버스터미널,시외버스터미널,사천공항]",
				((Button) screen().findViewById(R.id.btn_locate_selected)).getText().toString());
		// Slot keys count from 0, so the fourth area is stored under index 3.
		assertEquals("사천공항", app.getSharedPreferences("JinJuPrefs", Context.MODE_PRIVATE).getString("qtec_caba_area_3_nm", ""));
	}

	@Test
	public void gpsButtonSwitchesBackToGps() {
		openCabaLocate();
		// Cleared first, so the wait below only matches a 3501 sent by this tap.
		server.received().clear();
		tap(R.id.btn_caba_gps);
		waitReceived("3501 ");
		waitFor(() -> front() instanceof MainForm && screen() instanceof OrderListNew, 10000);
		assertFalse(((Button) screen().findViewById(R.id.btn_locate_selected)).getText().toString().startsWith("["));
	}

	private void openCabaLocate() {
		login();
		((MainForm) front()).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		pump();
		screen().findViewById(R.id.btn_locate_selected).performClick();
		pump();
		assertTrue(front() instanceof CabaLocate);
	}

	private void gu(int position) {
		((Spinner) front().findViewById(R.id.sp_caba_gu)).setSelection(position);
		pump();
		waitReceived("6001 " + position);
		// District 1 lists 3 areas and district 2 lists 2. The wait also needs a title that is no
		// longer 0 entries, so it stops only after the reply has filled the list.
		waitFor(() -> front().getTitle().toString().contains("도착지 :") && !front().getTitle().toString().contains("[도착지 : 0건]")
				&& ((ListView) front().findViewById(R.id.lv_items_caba)).getCount() == (position == 1 ? 3 : 2), 10000);
	}

	private void area(int position) {
		ListView lv = front().findViewById(R.id.lv_items_caba);
		// The row view comes from the adapter, because the list may not have laid out its children
		// yet.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		pump();
	}

	private void add(int position) {
		area(position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
	}
}
