/*
 * Countdown dialog for one incoming order. It shows the order's memo from DataManager.DataOrder
 * and puts the seconds left in the title. OK accepts the order by sending CMD_ACCEPT. The other
 * button or back declines it by sending CMD_REORDER_S, and the same decline path runs on its own
 * when the countdown reaches zero. Both paths set m_bTimerClose and remove the queued tick before
 * finishing, so a later tick cannot act on a closed screen.
 */
package belvaNia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import belvaNia.manager.Protocol;

public class OrderReq extends Base implements View.OnClickListener {

	Button m_BtnCancel;
	Button m_BtnOK;
	TextView m_TvSMemo;
	/**
	 * Seconds left. The count is not reset on resume, so a paused countdown continues from where
	 * it stopped.
	 */
	int		m_TimeCount = TIMEOUT_COUNT;
	boolean	m_bTimerClose = false;
	boolean	m_bOrderOK = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        init();
	}

    private void init()
    {
		setContentView(R.layout.screen_order_req);
        setTitle(getString(R.string.label_order_timer_text, m_TimeCount));
        String str = getString(R.string.label_order_request_text, mData.DataOrder.m_SMemo);
        m_TvSMemo = (TextView) findViewById(R.id.tv_req_smemo);
        m_TvSMemo.setText(str);
        m_BtnOK = (Button) findViewById(R.id.btn_req_orderok);
        m_BtnOK.setOnClickListener(this);
        m_BtnCancel = (Button) findViewById(R.id.btn_req_reorder);
        m_BtnCancel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
    	// Running the runnable directly starts the countdown. Each tick then reposts itself one
    	// second later; a tick still queued from before a pause is taken off first.
    	m_Handler.removeCallbacks(m_TimerRunnable);
    	m_TimerRunnable.run();
    	super.onResume();
    }

	@Override
	protected void onDestroy()
	{
		if (m_Handler != null) {
			m_Handler.removeCallbacks(m_TimerRunnable);
			m_Handler= null;
		}
		if (m_TimerRunnable != null) {
			m_TimerRunnable= null;
		}
		super.onDestroy();
	}
    
    
    static final int TIMEOUT_COUNT = 10;
    private Handler m_Handler = new Handler();
    private Runnable m_TimerRunnable = new Runnable() {
        @Override
        public void run() {

            if (m_bTimerClose)
            	return;
            // Each tick shows the current count and then decrements it. With TIMEOUT_COUNT 10, the
            // title shows 10 down to 1, and the tick after 1, about ten seconds in, finds 0 and
            // declines the order.
            if (m_TimeCount  <= 0) {
                OrderCancel();
                return;
            }
            setTitle(getString(R.string.label_order_timer_text, m_TimeCount));
            m_TimeCount--;
            /* schedule for next second */
            m_Handler.postDelayed(this, 1000);

        }
    };
    
    public void OrderOK()
    {
        // "접수확인" 선택
        m_bOrderOK = true;
        m_bTimerClose = true;
        m_Handler.removeCallbacks(m_TimerRunnable);
        // The own-order flag on the detail data is cleared before the accept command is sent.
        mData.DataODetail.m_MyOrder = false;
        mApp.sendCmd(Protocol.CMD_ACCEPT, mData.DataOrder.m_OrderID, 0);
        finish();
    }
	
    public void OrderCancel()
    {
        // "재접수" 선택
    	m_bOrderOK = false;
        m_bTimerClose = true;
        m_Handler.removeCallbacks(m_TimerRunnable);
        mApp.sendCmd(Protocol.CMD_REORDER_S, mData.DataOrder.m_OrderID, 0);
        finish();
    }
	
    @Override
    public void onBackPressed() {
    	OrderCancel();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId() ) {
		case R.id.btn_req_orderok :
			OrderOK();
			break;
		case R.id.btn_req_reorder :
			OrderCancel();
			break;
		}
	}

}
