package belvaNia.update;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/**
 * Update step run when the dispatch server asks for another app version: the rider is told to
 * update, may open the app's store page, and the handler then gets what == 0 so the app exits.
 * This version cannot go on to log in.
 */
public class UpdateManager {

	public UpdateManager(final Context context, int tryUpdateCount, final Handler handler) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle("업데이트 안내");
		dlg.setMessage("새 버전이 있습니다.\n최신 버전으로 업데이트한 후 다시 실행해주세요.");
		dlg.setCancelable(false);
		dlg.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A task of its own, so the store stays in front when the app's task moves back.
				String pkg = context.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
					context.startActivity(intent);
				}
				handler.sendEmptyMessage(0);
			}
		});
		dlg.setNegativeButton("종료", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);
			}
		});
		dlg.show();
	}
}
