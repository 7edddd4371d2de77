/*
 * Receives broadcasts but takes no action on them.
 */
package belvaNia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent in) 
	{
	}
}
