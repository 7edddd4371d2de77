/*
 * Writes one prepared byte buffer to a socket stream on an AsyncTask background thread, then
 * reports the outcome through a Handler. doInBackground returns an empty string on success or the
 * IOException text on failure.
 */
package belvaNia.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import belvaNia.manager.AppManager;

public class NetworkSendTask extends AsyncTask<URL, Integer, String>{
	private Handler post;
	private AppManager m_app_mgr;
	private byte[] _buf = null ;
	private OutputStream m_ostream = null;
	
	public NetworkSendTask(Handler handler, byte[] buf, OutputStream ostream)
	{
		post = handler; 
		m_app_mgr = AppManager.getInstance() ;
		_buf = buf ;
		m_ostream = ostream ;
	}
	
	@Override
	protected String doInBackground(URL... arg0)
	{
		String Err = "" ;
		try {
			m_ostream.write(_buf);
			m_ostream.flush();
			
		} catch (IOException e) {
			Err = e.toString() ;
	    	e.printStackTrace();
		}

		return Err;
	}
	
	@Override
    protected void onPostExecute(String result) {
		// result is never null here, because Err starts as "" and toString never gives null.
		// Success is therefore posted too, and the handler must treat an empty string as "no
		// error".
		if (null != result) {
			Message msg = new Message();
			msg.obj = result;

			post.sendMessage(msg);

			return ;
		}
	}
}
