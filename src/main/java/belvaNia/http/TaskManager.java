package belvaNia.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET counterpart of CardTaskManager: reads each URL as UTF-8 lines and posts the text to the
 * handler with the Procedure ordinal as Message.what. One attempt; a failure posts "", which
 * ReceiveManager reports as Procedure.EXCEPTION.
 */
public class TaskManager extends AsyncTask<URL, Integer, String> {
	private static final String CHARSET_NAME = "UTF-8";
	private static final int TIMEOUT_CONNECT = 4000;// 4秒
	private static final int TIMEOUT_READ = 4000;// 4秒
	private Procedure proc;
	private Handler post;

	public TaskManager(Procedure proc, Handler post) {
		this.proc = proc;
		this.post = post;
	}

	@Override
	protected String doInBackground(URL... urls) {
		return get(urls);
	}

	/** The text of the last URL, or "" on any failure. */
	public static String get(URL... urls) {
		String res = "";
		try {
			for (URL url : urls) {
				if (url == null)
					continue;
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT_CONNECT);
				conn.setReadTimeout(TIMEOUT_READ);
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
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
			Message msg = new Message();
			msg.what = proc.ordinal();
			msg.obj = result;
			post.sendMessage(msg);
		}
	}
}
