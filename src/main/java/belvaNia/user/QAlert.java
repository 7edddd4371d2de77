package belvaNia.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import belvaNia.activity.R;

/**
 * Alert with a title, a message, a view under the message and one OK button that runs the
 * listener (null only closes the alert).
 */
public class QAlert {

	public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener listener, View view) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setView(view);
		dlg.setPositiveButton(R.string.label_alert_ok, listener);
		dlg.show();
	}
}
