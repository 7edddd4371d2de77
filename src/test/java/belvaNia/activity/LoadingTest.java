package belvaNia.activity;

import static org.junit.Assert.*;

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
}
