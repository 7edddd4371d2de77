package belvaNia.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.net.URL;

import belvaNia.http.TaskManager;
import belvaNia.manager.Protocol;

/**
 * GET task for LocationFindGoogle: posts the answer text with the event ordinal as Message.what.
 * A failure or an empty answer posts arg1 = -1 and an empty text.
 */
public class GoogleTaskManager extends AsyncTask<URL, Integer, String> {
	private Protocol.mEvent event;
	private Handler post;

	public GoogleTaskManager(Protocol.mEvent event, Handler post) {
		this.event = event;
		this.post = post;
	}

	@Override
	protected String doInBackground(URL... urls) {
		return TaskManager.get(urls);
	}

	@Override
	protected void onPostExecute(String result) {
		if (post != null) {
			Message msg = post.obtainMessage();
			msg.what = event.ordinal();
			msg.arg1 = result.length() == 0 ? -1 : 0;
			msg.obj = result;
			post.sendMessage(msg);
		}
	}
}
