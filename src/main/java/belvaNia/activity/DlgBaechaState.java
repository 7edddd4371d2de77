/*
 * Shows a small notice window whose body is the intent's "title" and "body" extras joined
 * together, with the app name as the heading. The window is placed at the top-left corner, and the
 * Theme_Panel style is applied through onApplyThemeResource. The OK button closes it.
 */
package belvaNia.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DlgBaechaState extends Base implements View.OnClickListener {

	TextView m_tv_dlg_baecha_title = null;
	TextView m_tv_dlg_baecha_body = null;
	Button m_btn_dlg_baecha_ok = null;
	LinearLayout m_lay_dlg_baecha_top = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_baecha_state);
		init();
	}
	
	public void init(){
		
		m_tv_dlg_baecha_title = (TextView) findViewById(R.id.tv_dlg_baecha_title);
		m_tv_dlg_baecha_body = (TextView) findViewById(R.id.tv_dlg_baecha_body);
		m_btn_dlg_baecha_ok = (Button) findViewById(R.id.btn_dlg_baecha_ok);
		m_btn_dlg_baecha_ok.setOnClickListener(this);
		
		m_lay_dlg_baecha_top = (LinearLayout) findViewById(R.id.lay_dlg_baecha_top);
		
		Intent _intent = getIntent();
		
		// getStringExtra returns null for a missing extra, and string concatenation then shows it
		// as the text "null".
		String title = _intent.getStringExtra("title");
		String body = _intent.getStringExtra("body");
		
		// The heading always shows the app name. The "title" extra is placed in front of the body
		// text instead.
		m_tv_dlg_baecha_title.setText(R.string.app_name);
		m_tv_dlg_baecha_body.setText(title + body);
		// Gravity LEFT|TOP places the window at the screen's top-left corner rather than the
		// center.
		getWindow().setGravity(Gravity.LEFT|Gravity.TOP);
	}
	
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid,
			boolean first) {
		super.onApplyThemeResource(theme, resid, first);

		//remove title bar
		theme.applyStyle(android.R.style.Theme_Panel, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the OK button is registered with this listener in init.
		case R.id.btn_dlg_baecha_ok:
			finish();
			super.onBackPressed();
			break;

		case R.id.lay_dlg_baecha_item:
			Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(DlgBaechaState.this,
                    0, intent, 0);
			break;
		default:
			break;
		}
	}

}
