package belvaNia.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import belvaNia.manager.Protocol;

/**
 * GET task for LocationFindGoogle: posts the answer text with the event ordinal as Message.what.
 * A failure or an empty answer posts arg1 = -1 and an empty text.
 */
public class GoogleTaskManager extends AsyncTask<URL, Integer, String> {
	private static final String CHARSET_NAME = "UTF-8";
	private static final int TIMEOUT_CONNECT = 4000;// 4秒
	private static final int TIMEOUT_READ = 4000;// 4秒
	private Protocol.mEvent event;
	private Handler post;

	public GoogleTaskManager(Protocol.mEvent event, Handler post) {
		this.event = event;
		this.post = post;
	}

	@Override
	protected String doInBackground(URL... urls) {
		String res = "";
		try {
			for (URL url : urls) {
				if (url == null)
					continue;
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT_CONNECT);
				conn.setReadTimeout(TIMEOUT_READ);
				conn.setDefaultUseCaches(false);
				conn.setRequestMethod("GET");

				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET_NAME));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				res = sb.toString();
			}
		} catch (Exception e) {
			res = "";
		}
		return res;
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
