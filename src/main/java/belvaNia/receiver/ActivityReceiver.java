/*
 * Opens the activity class passed in the "QReceiverNext" extra by wrapping it in a PendingIntent
 * and sending it.
 */
package belvaNia.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import belvaNia.activity.Loading;

public class ActivityReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent in) 
	{
		Class<?> cls = (Class<?>) in.getExtras().getSerializable("QReceiverNext");
		if (cls != null)
		{
			startActivity(context, cls);						
		}
	}

	private void startActivity(Context context, Class<?> cls)
	{
		Intent intent = new Intent(context, cls);
		
		if (cls == Loading.class)
		{
			// For the Loading target, CLEAR_TOP drops any activities above an existing Loading
			// instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
			
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		try
		{
			pIntent.send();
		} 
		catch (PendingIntent.CanceledException e) 
		{
			e.printStackTrace();
		}		
	}
}
