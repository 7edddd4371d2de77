package belvaNia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the app on the phone, from its launcher, against the server replacement that
 * start.sh runs. Prints each screen that comes to the front with its texts, saves it as
 * target/screens/NN-Class.png, opens the order tab once the main screen is up (as a rider would),
 * and keeps running until start.seconds pass or the app ends. Not a test: surefire's default
 * includes leave it out; start.sh names it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends RiderPhone {
	private int shots;

	@Test
	public void run() throws Exception {
		String phone = System.getProperty("start.phone", "01023456789");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 600) * 1000;
		launch();
		String last = "";
		boolean tabbed = false;
		while (System.currentTimeMillis() < end && !ended()) {
			pump();
			Activity front = front();
			if (!tabbed && front instanceof TabActivity) {
				waitFor(() -> screen() != front, 10000);
				((TabActivity) front).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
				tabbed = true;
				pump();
			}
			Activity screen = screen();
			List<String> texts = texts();
			String now = (screen == null ? "-" : screen.getClass().getSimpleName()) + " " + texts;
			if (!now.replaceAll("[0-9]", "").equals(last)) { // a count going down is the same screen
				last = now.replaceAll("[0-9]", "");
				System.out.println("[screen] " + now);
				if (front != null) save(front, screen == null ? "none" : screen.getClass().getSimpleName());
			}
			Thread.sleep(100);
		}
		System.out.println(ended() ? "[start] the app ended" : "[start] time is up");
	}

	private void save(Activity front, String name) throws IOException {
		View decor = front.getWindow().getDecorView();
		if (decor.getWidth() == 0) return;
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		decor.draw(c);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			c.save();
			c.translate(Math.max(0, (b.getWidth() - dv.getWidth()) / 2f), Math.max(0, (b.getHeight() - dv.getHeight()) / 2f));
			dv.draw(c);
			c.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[picture] " + f);
	}
}
