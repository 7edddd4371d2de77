/*
 * Popup that records a customer evaluation for the current order. The checked radio button maps to
 * -1 or 1, and any other choice or no choice sends 0. Single quotes in the memo become spaces
 * before sendCusEval receives the order id, code and memo. The popup then closes without waiting
 * for a reply.
 */
package belvaNia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

public class CusEval extends Base implements View.OnClickListener {
	
	//* selectors *//
	private RadioGroup m_rg_cus_eval = null;
	
	//* widgets *//
	private Button m_btn_cus_eval = null;
	private EditText m_et_cus_eval = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_cus_eval);
		
		onInit();
	}

	private void onInit() {
		m_rg_cus_eval = (RadioGroup)findViewById(R.id.rg_cus_eval);
		
		m_btn_cus_eval = (Button)findViewById(R.id.btn_cus_eval);
		m_et_cus_eval = (EditText)findViewById(R.id.et_cus_eavl);
		
		m_btn_cus_eval.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onUpdateTheme();
	}
	
	private void onUpdateTheme() {
		m_btn_cus_eval.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_cus_eval:
			onAddClick();
			break;
		}
	}
	
	private void onAddClick() {
		int nEvalType = m_rg_cus_eval.getCheckedRadioButtonId();
		int nEvalCode = 0;
		switch(nEvalType) {
		case R.id.rb_cus_eval1:
			nEvalCode = -1;
			break;
		case R.id.rb_cus_eval3:
			nEvalCode = 1;
			break;
		}
		
		String szMemo = m_et_cus_eval.getText().toString().replace("'", " ");
		
		mApp.sendCusEval(mData.DataODetail.m_OrderID, 
						 nEvalCode, 
						 szMemo);
	
		finish();
	}
}
