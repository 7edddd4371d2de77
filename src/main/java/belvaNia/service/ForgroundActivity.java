package belvaNia.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import belvaNia.activity.Loading;

/**
 * Target of the foreground notification. Started from the notification, it joins the app's task
 * and brings it to the front; closing at once leaves the rider on the screen that was open. With
 * no screen of the app left under it, the app starts again from Loading.
 */
public class ForgroundActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isTaskRoot()) {
			Intent intent = new Intent(this, Loading.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}
}
