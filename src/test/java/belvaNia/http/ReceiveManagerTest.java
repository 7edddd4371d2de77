package belvaNia.http;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import belvaNia.RiderPhone;
import belvaNia.activity.CabaAdd;
import belvaNia.activity.R;
import belvaNia.manager.DataManager;

/** What ReceiveManager makes of rider positions it cannot read, as HttpManager hands them on. */
public class ReceiveManagerTest extends RiderPhone {
	@Test
	public void unreadablePositionsShowNoRiders() {
		login();
		screen().onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_caba));
		waitFor(() -> front() instanceof CabaAdd, 5000);
		waitFor(() -> DataManager.getInstance().ListGetRiderPos.getList().size() > 0, 10000);
		// rider positions that cannot be read show no riders; no EXCEPTION reaches CabaAdd, whose
		// EXCEPTION case dismisses a progress dialog that it never showed for them
		ReceiveManager.getInstance().recv(Procedure.ie_App_Rider_GetRiderPos, "");
		pump();
		assertEquals(0, DataManager.getInstance().ListGetRiderPos.getList().size());
		assertTrue(front() instanceof CabaAdd);
	}
}
