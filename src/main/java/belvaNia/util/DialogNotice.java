/*
 * Shows a full-screen translucent notice dialog with a title, date, body and one button, all
 * passed to the constructor and applied to the layout in onCreate. A color index picks the body
 * background, and the back key acknowledges a pending notice through the shared AppManager before
 * the dialog closes.
 */
package belvaNia.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import belvaNia.activity.R;
import belvaNia.manager.AppManager;
import belvaNia.manager.Protocol;

public class DialogNotice extends Dialog {

    TextView tvNoticeTitle, tvNoticeDate, tvNoticeBody;
    LinearLayout linearLayoutBody;
    Button btn_dlg_ok;
    int nBackgroundResID = 0;
    String Title, Body, Date,btn;
    private View.OnClickListener mLeftClickListener;
    int m_n_def_color = 0;
    AppManager mApp;

    public DialogNotice(Context context, String Title, String Body, String Date, String btn, int m_n_def_color, View.OnClickListener singleListener) {
        // The constructor only stores values, because the views exist only after setContentView in
        // onCreate.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.Title = Title;
        this.Body = Body;
        this.Date = Date;
        this.btn = btn;
        this.m_n_def_color = m_n_def_color;
        this.mLeftClickListener = singleListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes, and FLAG_DIM_BEHIND with
        // dimAmount 0.8 darkens whatever is behind the dialog.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

        mApp = AppManager.getInstance();
        setContentView(R.layout.dialog_notice);

        tvNoticeTitle = (TextView) findViewById(R.id.tv_notice_title);
        tvNoticeDate = (TextView) findViewById(R.id.tv_notice_date);
        tvNoticeBody = (TextView) findViewById(R.id.tv_notice_body);
        linearLayoutBody = (LinearLayout) findViewById(R.id.linear_layout_body);
        btn_dlg_ok = (Button) findViewById(R.id.btn_dlg_ok);

        // Maps color index 0 to 6 to a palette color, so 2 gives green1. Any other value leaves
        // nBackgroundResID at 0, which setBackgroundResource treats as removing the background.
        switch (m_n_def_color) {
            case 0:
                nBackgroundResID = R.color.blue1;
                break;
            case 1:
                nBackgroundResID = R.color.pink1;
                break;
            case 2:
                nBackgroundResID = R.color.green1;
                break;
            case 3:
                nBackgroundResID = R.color.gray1;
                break;
            case 4:
                nBackgroundResID = R.color.yellow1;
                break;
            case 5:
                nBackgroundResID = R.color.purple1;
                break;
            case 6:
                nBackgroundResID = R.color.emerald1;
                break;
        }

        linearLayoutBody.setBackgroundResource(nBackgroundResID);
        tvNoticeTitle.setText(Title);
        tvNoticeDate.setText(Date);
        tvNoticeBody.setText(Body);
        btn_dlg_ok.setText(btn);
        // The OK button only runs the caller's listener, so the notice acknowledgement below
        // happens only on the back key.
        btn_dlg_ok.setOnClickListener(mLeftClickListener);

    }

    @Override
    public void onBackPressed() {// 백버튼 눌렀을시
        // Relies on mApp being set in onCreate. An id of 0 means no notice is pending, and
        // resetting it after sending means each notice is acknowledged once.
        if (mApp.m_NoticeMsgId != 0) {
            mApp.sendCmd(Protocol.CMD_NOTICE_MSG, mApp.m_NoticeMsgId, 0);
            mApp.m_NoticeMsgId = 0;
        }

        super.onBackPressed();
    }


}
