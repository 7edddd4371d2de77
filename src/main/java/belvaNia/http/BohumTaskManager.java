/*
 * Background task that POSTs a UTF-8 form body to each URL passed to execute and reads each
 * response as text, keeping only the last one. On any exception it either gives up at once, when
 * noRetry is set, or waits two seconds and restarts the whole URL list, for up to eleven attempts
 * in all. onPostExecute then sends the text, which is empty on failure, to the Handler with
 * msg.what set to proc's ordinal, so the receiver can tell which request answered.
 */
package belvaNia.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class BohumTaskManager extends AsyncTask<URL, Integer, String> {
	private static final String CHARSET_NAME = "UTF-8";
	private static final int TIMEOUT_CONNECT = 4000;// 4秒
	private static final int TIMEOUT_READ = 4000;// 4秒
	private static final int RECONNECT_COUNT = 10;
	private static final int RECONNECT_SLEEP = 2000;// 2秒
	private Procedure proc;
	private boolean noRetry = true;
	private Handler post;
	private String body = "";

	public BohumTaskManager(Procedure proc, Handler post, String body) {
		this.proc = proc;
		this.post = post;
		this.body = body;
		this.noRetry = true;

	}

	public BohumTaskManager(Procedure proc, boolean noRetry, Handler post, String body) {
		this.proc = proc;
		this.post = post;
		this.body = body;
		this.noRetry = noRetry;
	}

	@Override
	protected String doInBackground(URL... urls) {
		int reconnect_count = 0;
		String res = "";
		while (true) {
			try {
				// A null URL is skipped. With several URLs the result is the response of the last
				// one, and a retry starts again from the first.
				for (URL url : urls) {
					if (url == null)
						continue;
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(TIMEOUT_CONNECT);
					conn.setReadTimeout(TIMEOUT_READ);

					conn.setDefaultUseCaches(false);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
					conn.connect();
					
					StringBuffer sb = new StringBuffer();
					sb.append(this.body);
					
					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), CHARSET_NAME);
					PrintWriter pw = new PrintWriter(wr);
						pw.write(sb.toString());
						pw.flush();
					
					InputStreamReader isr = new InputStreamReader(conn.getInputStream(), CHARSET_NAME);
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb2 = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						sb2.append(line + "\n");
					}
					
					res = sb2.toString();

				}
				break;
			} catch (Exception e) {
				if (noRetry){
					res = "";
					break;
				}	
				try {
					Thread.sleep(RECONNECT_SLEEP);
				} catch (InterruptedException e1) {
					Log.e("GCM APPCODE=", ""+e1);
				}
				// The increment comes after the test, so the checks see 0 through 10 and the
				// eleventh failure ends the loop with an empty result after 10 retries.
				if (reconnect_count++ >= RECONNECT_COUNT){
					res = "";
					break;
				}
			}
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {

		// doInBackground never returns null, so a failure reaches the Handler as an empty string
		// instead of being dropped.
		if (result != null) {
			if (post != null) {
				Message msg = new Message();
				msg.what = proc.ordinal();
				msg.obj = result;
				post.sendMessage(msg);
			}
		}

	}
}
