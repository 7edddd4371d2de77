/*
 * Shows a small overlay popup at the top-left of the screen, fills it with a title, body and
 * background from the AppManager singleton, slides it in, and later closes it and stops the
 * service. Each start inflates a new popup and records its view in DataManager.ListBaechaView. It
 * then posts a runnable on a static Handler that, after 2000 ms, removes every view in that list.
 * Because the Handler, the Runnable and the list are shared, a new start cancels the close pending
 * from the previous one, so popups from rapid starts all close together. Releasing the OK button
 * also removes them all.
 */
package belvaNia.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;

public class BaechaService extends Service
{
	private LinearLayout m_lay_baecha = null;
	private LinearLayout m_lay_baecha_top = null;
	/**
	 * Set in onBaeCha; the close paths set it to null, and their null check keeps them from
	 * running a second time.
	 */
	private WindowManager m_WindowManager;
	private WindowManager.LayoutParams m_Params;
	private View m_View;
	
	private AppManager mApp = null;
	private DataManager mData = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

		// These must be set before onBaeCha runs, because its listeners and runnable read both
		// singletons.
		mApp = AppManager.getInstance();
		mData = DataManager.getInstance();
		
		// Passed to stopSelfResult, which stops the service only if no later start has arrived
		// since.
		mStartId = startId;

		// This cancels the close scheduled by an earlier start. The new popup then gets its full
		// 2000 ms, and the single timer closes the old and new popups together.
		if ( mHandler != null )
			mHandler.removeCallbacks(mRunnable);
		
		onBaeCha();

	}
	
	private int mStartId = 0;
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	/**
	 * Acts on release of the OK button and removes every recorded popup. It neither cancels the
	 * timer nor stops the service, so the runnable still calls stopSelfResult later. Returning
	 * false leaves the event to the button's own handling.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if ( event.getAction() == MotionEvent.ACTION_UP )
			{
				if ( m_WindowManager != null )
				{
					// remove every overlay popup that is still shown
					for ( int i = 0 ;i < mData.ListBaechaView.size(); i++)
					{
						if ( mData.ListBaechaView.get(i).m_View != null )
						{		
							// Views stay in the list after removal, so removeView may meet one
							// already gone and throw IllegalArgumentException. That exception is
							// ignored so the loop carries on.
							try
							{
								m_WindowManager.removeView(mData.ListBaechaView.get(i).m_View);
							}
							catch (IllegalArgumentException e) {}					
						}
					}
				}
			}
			
			return false;
		}
	};
	

    /**
     * Inflates, fills and adds one popup window, then schedules the close. It relies on mApp and
     * mData having been set by onStart.
     */
    public void onBaeCha() 
    {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = layoutInflater.inflate(R.layout.dlg_baecha_state, null);		
		TextView tvTitle = (TextView) m_View.findViewById(R.id.tv_dlg_baecha_title);
		TextView tvBody = (TextView) m_View.findViewById(R.id.tv_dlg_baecha_body);

		m_lay_baecha = (LinearLayout) m_View.findViewById(R.id.lay_dlg_baecha_item);
		m_lay_baecha_top = (LinearLayout) m_View.findViewById(R.id.lay_dlg_baecha_top);
		
		Button m_btn_check = (Button) m_View.findViewById(R.id.btn_dlg_baecha_ok);
		m_btn_check.setOnTouchListener(onTouchListener);
		
		// A tap on the popup body opens MainForm only while mApp.m_bPause is set.
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service context.
		m_lay_baecha.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if ( mApp.m_bPause )
				{
					Intent intent = new Intent(getBaseContext(), MainForm.class);
	        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		startActivity(intent);
				}
			}
		});
		
	    tvTitle.setText(mApp.m_window_popup_title);
		tvBody.setText(mApp.m_window_popup_content);

		
		m_lay_baecha_top.setBackgroundResource(mApp.m_BtnShapeResID);
		int apiVersion = android.os.Build.VERSION.SDK_INT;
		
		// Before Android O the window type is TYPE_SYSTEM_ALERT; from O on, overlay windows must
		// use TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE leaves key input to the window
		// underneath.
		if ( apiVersion < android.os.Build.VERSION_CODES.O )
		{
			m_Params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		}
		else
		{
			m_Params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		}
		m_Params.gravity = Gravity.TOP | Gravity.LEFT;
		
		m_WindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);			
		m_WindowManager.addView(m_View, m_Params);	
		
		DataManager.ObjBaechaAlert objAlert = new DataManager.ObjBaechaAlert();
		objAlert.m_View = m_View;
		// The view is recorded so that any later close path, including one scheduled by a later
		// start, can remove this popup too.
		mData.ListBaechaView.add(objAlert);
		
		// slide the popup in from above
		TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
			
		// The slide runs from minus one own height to 0 over 500 ms, and fill-after keeps the
		// layout at its final position.
		animate.setFillAfter(true);
		animate.setDuration(500);
		m_lay_baecha.startAnimation(animate);	
		
		// close all popups and stop the service after a short delay
		mRunnable = new Runnable()
		{
			public void run() 
			{
				if ( m_WindowManager != null )
				{
					for ( int i = 0 ;i < mData.ListBaechaView.size(); i++)
					{
						if ( mData.ListBaechaView.get(i).m_View != null )
						{		
							try
							{
								m_WindowManager.removeView(mData.ListBaechaView.get(i).m_View);
							}
							catch (IllegalArgumentException e) {}					
						}
					}
					// Nulling the manager turns any later run of a close path into a no-op.
					m_WindowManager = null;
					stopSelfResult(mStartId);
				}
			}							
		};
		
		// The Handler is created lazily on the thread that runs onBaeCha, so the runnable executes
		// on that same thread.
		if ( mHandler == null )
			mHandler = new Handler();
		
		mHandler.postDelayed(mRunnable, 2000);
    }
    
    /**
     * These are static, so they are shared by every instance of the service and outlive any one
     * instance until onDestroy clears the Handler.
     */
    private static Handler mHandler;
    private static Runnable mRunnable;
	/**
	 * Cancels any pending close and drops the static Handler; the next onBaeCha creates a new one.
	 */
	@Override
	public void onDestroy() 
	{		
		super.onDestroy();
		if ( mHandler != null )
		{
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
		}
	}
	
	private void onHideAnimate()
	{		
		// This is a 500 ms slide-up from 0 to minus one own height, and its end listener repeats
		// the runnable's close steps.
		TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1);
			
		animate.setFillAfter(true);
		animate.setDuration(500);
		animate.setAnimationListener(new Animation.AnimationListener() 
		{				
			@Override
			public void onAnimationStart(Animation animation) {}				
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{			
				if ( m_WindowManager != null )
				{
					for ( int i = 0 ;i < mData.ListBaechaView.size(); i++)
					{
						if ( mData.ListBaechaView.get(i).m_View != null )
						{		
							try
							{
								m_WindowManager.removeView(mData.ListBaechaView.get(i).m_View);
							}
							catch (IllegalArgumentException e) {}					
						}
					}
					m_WindowManager = null;
					stopSelfResult(mStartId);
				}
			}
		});
	}
}
