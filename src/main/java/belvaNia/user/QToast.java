/*
 * Shows a short toast whose view is swapped for the toast_default layout, with the message put in
 * its tv_toast_msg text.
 */
package belvaNia.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import belvaNia.activity.R;

/**
 * Short toast in the app's own look (layout toast_default, as OrderListNew's toasts).
 */
public class QToast {

	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_default, null);
		((TextView) layout.findViewById(R.id.tv_toast_msg)).setText(msg);
		toast.setView(layout);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		// Resolves the string first, so both forms get the same layout.
		showToast(context, context.getString(resId));
	}
}
