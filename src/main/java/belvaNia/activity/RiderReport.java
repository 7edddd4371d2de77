/*
 * Shows the rider's report figures in nine fields. onResume shows a progress dialog and sends the
 * order-count and report commands. When the report reply reaches onRecvReport, UpdateData fills
 * the fields from mData.ListRiderReport and the dialog is dismissed.
 */
package belvaNia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import belvaNia.manager.Protocol;
import belvaNia.util.Util;

public class RiderReport extends Base implements
      View.OnClickListener {
   /**
    * Field ids in the order of the report list, so list entry i goes into nResID[i].
    */
   int[] nResID = { R.id.et_report_1, R.id.et_report_2, R.id.et_report_3,
         R.id.et_report_4, R.id.et_report_5, R.id.et_report_6, R.id.et_report_7,
         R.id.et_report_8, R.id.et_report_9 };

   TableLayout   m_TableLayout;
   Button      m_BtnClose;
   final int DLG_PROGRESS = 1;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_report);
      
      m_TableLayout  = (TableLayout)findViewById(R.id.table_layout_report);
      m_BtnClose	= (Button)findViewById(R.id.btn_report_close);
      m_BtnClose  .setOnClickListener(this);
   }

   @Override
   protected void onResume() {
      onUpdateTheme();
      super.onResume();
      
      // The request is sent on every resume, so the figures are refreshed each time the screen
      // comes back.
      showDialog(DLG_PROGRESS);
      mApp.sendCmd(Protocol.CMD_ORDER_COUNT);
      mApp.sendCmd(Protocol.CMD_REPORT);
   }
   
 	private void onUpdateTheme() {
		   // This local hides the nResID array field. A color outside 0 to 6 leaves it 0, and
		   // setBackgroundResource(0) clears the table background.
		   int nResID = 0;
		      switch(mApp.m_OrderColor) {
      		case 0:
      			nResID = R.drawable.shape_detail_blue;
      			break;
      		case 1:
      			nResID = R.drawable.shape_detail_pink;
      			break;
      		case 2:
      			nResID = R.drawable.shape_detail_green;
      			break;
      		case 3:
      			nResID = R.drawable.shape_detail_gray;
      			break;      		
      		case 4:
      			nResID = R.drawable.shape_detail_yellow;
      			break;
      		case 5:
      			nResID = R.drawable.shape_detail_purple;
      			break;
      		case 6:
      			nResID = R.drawable.shape_detail_emerald;
      			break;
		      }
		      m_TableLayout .setBackgroundResource(nResID);
		   m_BtnClose	.setBackgroundResource(mApp.m_BtnShapeResID);
	}

   @Override
   public void onRecvReport(Message msg) {
      UpdateData();      
      dismissDialog(DLG_PROGRESS);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;

      switch (id) {
      case DLG_PROGRESS:
         ProgressDialog dlg = new ProgressDialog(this);
         dlg.setMessage("데이타 요청중...");
         dlg.setIndeterminate(true);
         // Cancelable, so the user can close the wait dialog if no reply comes.
         dlg.setCancelable(true);
         dialog = dlg;
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   
   public void UpdateData() {
      EditText et = null;

      int nCount = mData.ListRiderReport.size();
      String strText = null;
      int nNum = 0;
      for (int i = 0; i < nCount; i++) {
        
         // Entries past the ninth have no field and are ignored; a shorter list leaves the
         // remaining fields as they were.
         if (i >= nResID.length)
           break;
         // E.g. a value of 7 at index 4 shows "7 건"; values at the other indexes go through
         // Util.formatMoney and get "원" appended.
         nNum = mData.ListRiderReport.get(i);
         // entries 4 and 8 are counts, the others are amounts
         if (i == 4 || i == 8)
            strText = String.format("%d %s", nNum, "건");
         else
            strText = String.format("%s %s", Util.formatMoney(nNum), "원");
         et = (EditText) findViewById(nResID[i]);
         et.setText(strText);
      }
   }

   @Override
   public void onClick(View v) {
      switch(v.getId()) {
      case R.id.btn_report_close:
         // Close behaves exactly like the back key.
         onBackPressed();
         break;
      }
   }
}
